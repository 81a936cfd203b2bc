package webview;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.common.utils.Logger;

public class FixedWebViewClient extends WebViewClient {

    private static final String TAG = "FixedWebViewClient";

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger.logDebug(TAG, "onRenderProcessGone: super");
        super.onRenderProcessGone(view, detail);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.logDebug(TAG, "onRenderProcessGone: Build.VERSION" +
                    ".SDK_INT >= Build.VERSION_CODES.O");
            if (detail.didCrash()) {
                Logger.logDebug(TAG, "onRenderProcessGone: detail.didCrash(): true");
            } else {
                Logger.logDebug(TAG, "onRenderProcessGone: detail.didCrash(): false");
            }
            // Renderer died accidentally or was killed by the system: the view can't be used again
            // Ignore if the tab has been destroyed
            if (view != null) {
                if (view.getParent() != null) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.destroy();
                    }
                }
            }
        }
        //we need to tell system we've handled it.
        // return true means we handle it , and the app will not crash

        Logger.logDebug(TAG, "onRenderProcessGone: detail.didCrash(): return :true");
        return true;
    }
}
