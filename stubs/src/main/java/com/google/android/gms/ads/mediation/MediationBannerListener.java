package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * A stand-in for Google Mobile Ads' mediation banner listener: the events a banner adapter
 * reports back to the Google mediation.
 */
public interface MediationBannerListener {
    void onAdLoaded(MediationBannerAdapter adapter);

    void onAdFailedToLoad(MediationBannerAdapter adapter, AdError error);

    void onAdOpened(MediationBannerAdapter adapter);

    void onAdClosed(MediationBannerAdapter adapter);

    void onAdLeftApplication(MediationBannerAdapter adapter);

    void onAdClicked(MediationBannerAdapter adapter);
}
