/*
 * Builds and shows Android AlertDialogs through one lazily created shared instance.
 * showConfirmDialogOnUiThread checks that the context is a live Activity, then posts
 * showConfirmDialog to that Activity's UI thread, where the dialog is assembled and shown.
 * showMessageDialog builds a simpler dialog directly on the calling thread. The confirm dialog
 * reads its cancel label from the application returned by UserAppHelper, so that application must
 * be available before either confirm method runs.
 */
package com.common.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.R;
import com.common.common.UserAppHelper;

/**
 * Alert Dialog Util
 */
public class AlertDialogUtil {

    private static AlertDialogUtil instance;

    private AlertDialogUtil() {

    }

    /**
     * Lazily creates the instance with a plain null check. The instance has no fields, so every
     * caller gets the same behaviour whichever instance it holds.
     */
    public static AlertDialogUtil getInstance() {
        if (instance == null) {
            instance = new AlertDialogUtil();
        }
        return instance;
    }

    /**
     * 显示确认对话框
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showConfirmDialog(final Context context, final String title, final String message,
                                  final String positiveLabel,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Applies the Material light alert theme whatever the caller's context theme is. The
        // Builder constructor that takes a theme id needs API 21, which the @TargetApi annotation
        // marks.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // Back press and outside touches do not dismiss the dialog, so the user must press a
        // button.
        builder.setCancelable(false);
        // Adds the positive button only when both the label and the listener are present. If
        // either is missing, the dialog offers only the cancel button.
        if (!TextUtils.isEmpty(positiveLabel) && positiveListener != null) {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }
        // Reads the cancel label through UserAppHelper's application, not the passed context. A
        // null negativeListener still shows the button, and pressing it just dismisses the dialog.
        Context container = UserAppHelper.getApplication();
        String cancelLabel = container.getString(R.string.cancel);
        // Cancel goes in the neutral button slot, not the negative one.
        builder.setNeutralButton(cancelLabel, negativeListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示确认对话框
     */
    public void showConfirmDialogOnUiThread(final Context context, final String title,
                                            final String message,
                                            final String positiveLabel,
                                            final DialogInterface.OnClickListener positiveListener,
                                            final DialogInterface.OnClickListener negativeListener) {
        // Returns without showing anything when the context is null, is not an Activity, or is
        // finishing, because runOnUiThread is an Activity method and the dialog needs a live
        // window. The caller gets no signal that this happened.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Logger.log("COM-MessageUtils", "");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(context, title, message, positiveLabel, positiveListener,
                        negativeListener);
            }
        });
    }

    /**
     * 显示提示消息
     */
    public void showMessageDialog(Context context, String title, String message) {
        // Uses the context's default theme, unlike showConfirmDialog, and the dialog stays
        // cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Sets the title only when it is non-null and non-empty, while the message is set exactly
        // as given.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // This button's listener does nothing except dismiss the dialog.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() creates and displays the dialog in one step, on the calling thread, with no
        // posting to the UI thread.
        builder.show();
    }

}
