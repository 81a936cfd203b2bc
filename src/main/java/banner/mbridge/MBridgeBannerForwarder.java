/*
 * Relays MBridge banner callbacks to the AdMob mediation listener and mirrors load, click and
 * impression events to AdReporter. The adapter builds it with the listener, the MBBannerView, the
 * adapter, and the ad id and scene strings sent in every report. requestId starts as null, and
 * onLoadSuccessed fills it from the view. Later click and impression reports send whatever it
 * holds. Each callback except onLogImpression does nothing when the listener is null.
 */
package banner.mbridge;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.jh.report.AdReporter;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MBridgeBannerForwarder implements BannerAdListener {
    /**
     * Package-visible and filled on a successful load, so a click or impression reported before
     * any load sends null here.
     */
    String requestId;
    private final String TAG = MBridgeBannerForwarder.class.getSimpleName();
    private MediationBannerListener mediationListener;
    private MBBannerView bannerView;
    private MediationBannerAdapter mediationAdapter;
    String adId;
    private String scene;

    public MBridgeBannerForwarder(MediationBannerListener mediationListener,
                                  MBBannerView bannerView,
                                  MediationBannerAdapter mediationAdapter, String adId, String scene) {
        this.mediationListener = mediationListener;
        this.bannerView = bannerView;
        this.mediationAdapter = mediationAdapter;
        this.adId = adId;
        this.scene = scene;
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {
        if (mediationListener != null) {
            mediationListener.onAdClosed(mediationAdapter);
        }
    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (mediationListener != null) {
            mediationListener.onAdClicked(mediationAdapter);
            // The click report sits inside the null check, so with no listener a click is neither
            // forwarded nor reported.
            AdReporter.getInstance().reportClickAd(adId, requestId, scene);

        }
    }

    /**
     * A banner close is not forwarded; onAdClosed reaches the listener only through
     * closeFullScreen.
     */
    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {
        if (mediationListener != null) {
            mediationListener.onAdLeftApplication(mediationAdapter);
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
        if (mediationListener != null) {
            // The callback gives only a text message, so it fills both the AdError message and
            // domain, with code 0.
            mediationListener.onAdFailedToLoad(mediationAdapter, new AdError(0, msg, msg));
            // The error report uses the fixed code -999 because MBridge supplies no numeric code
            // here.
            AdReporter.getInstance().reportRequestAdError(adId, -999, msg, scene);
        }
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        if (mediationListener != null) {
            // The id is read before onAdLoaded runs, so the view's id is already stored if the
            // mediation layer reacts at once.
            requestId = bannerView.getRequestId();
            mediationListener.onAdLoaded(mediationAdapter);
            // The view is shown only after the listener has been told of the load.
            bannerView.setVisibility(View.VISIBLE);
            AdReporter.getInstance().reportRequestAdScucess( adId, scene);

        }
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
        // Unlike the other callbacks, this one reports whether or not a listener is set.
        AdReporter.getInstance().reportShowAd(adId, requestId, scene);

    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {
        if (mediationListener != null) {
            mediationListener.onAdOpened(mediationAdapter);
        }
    }
}
