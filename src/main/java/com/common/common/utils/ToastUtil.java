/*
 * Shows Android toasts through a lazily created shared instance. Every variant ends in showToast
 * or showToastWithDuration, both of which return silently on a null context. The NoContext and
 * AppContext variants pass UserAppHelper's application, and showToastOnUiThread posts showToast to
 * a live Activity's UI thread.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.common.common.UserAppHelper;

/**
 * Toast Util
 */
public class ToastUtil {

    private static ToastUtil instance;

    private ToastUtil() {

    }

    /**
     * Lazily creates the instance with a plain null check. The class has no fields, so every
     * instance behaves the same.
     */
    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    /**
     * 显示提示消息
     */
    public void showLongToast(Context context, String message) {
        showToast(context, message, true);
    }

    public void showLongToastNoContext(String message) {
        showToast(UserAppHelper.getApplication(), message, true);
    }

    /**
     * 展示Short提示消息
     */
    public void showShortToastAppContext(String message) {
        showToast(UserAppHelper.getApplication(), message, false);
    }

    public void showShortToast(Context context, String message) {
        showToast(context, message, false);
    }

    public void showToast(Context context, String message, boolean isLongToast) {
        if (context == null) {
            return;
        }
        // The boolean picks LENGTH_LONG or LENGTH_SHORT, and the toast is made on the calling
        // thread.
        Toast.makeText(context, message, isLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToastWithDuration(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        // The duration is passed to Toast.makeText unchanged.
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 显示提示消息
     */
    public void showToastOnUiThread(final Context context, final String message,
                                    final boolean isLongToast) {
        // Requires a non-finishing Activity because runOnUiThread is an Activity method; otherwise
        // nothing is shown.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Logger.log("COM-ToastUtils", "");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, message, isLongToast);
            }
        });
    }
}
