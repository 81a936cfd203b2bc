package com.google.android.gms.ads.mediation;

/**
 * A stand-in for Google Mobile Ads' mediation banner adapter: the adapter a mediation banner
 * listener reports its events for.
 */
public interface MediationBannerAdapter {
}
