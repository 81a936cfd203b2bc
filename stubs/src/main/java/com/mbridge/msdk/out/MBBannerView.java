package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.UUID;

/**
 * A stand-in for Mintegral's banner view. No ad network is reached: load() gives the request a new
 * id and reports it loaded and its impression (or a failure when no unit id is set); a click
 * reports the click and, as a banner opens its landing page outside the app, leaving the app;
 * release() reports the banner closed.
 */
public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;
    private MBridgeIds ids;
    private String requestId;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener == null) {
            return;
        }
        if (ids == null || TextUtils.isEmpty(ids.getUnitId())) {
            listener.onLoadFailed(ids, "unit id is empty");
            return;
        }
        requestId = UUID.randomUUID().toString();
        listener.onLoadSuccessed(ids);
        listener.onLogImpression(ids);
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null && requestId != null) {
            listener.onClick(ids);
            listener.onLeaveApp(ids);
        }
        return handled;
    }

    public void release() {
        if (listener != null) {
            listener.onCloseBanner(ids);
        }
        listener = null;
        requestId = null;
    }
}
