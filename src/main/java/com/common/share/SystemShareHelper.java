/*
 * Starts the system share chooser with a subject, a text and optional files, choosing the intent
 * by the file count. init() must run before share(), since share() starts the chooser from the
 * Application context stored there.
 */
package com.common.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.UserAppHelper;
import com.common.common.utils.Logger;

import java.util.ArrayList;

/**
 * 系统分享：通过系统的分享选择器分享文字和文件
 */
public class SystemShareHelper {
    private static final String TAG = "COM-SystemShareHelper";

    private static SystemShareHelper instance;

    private Context context;

    private SystemShareHelper() {
    }

    public static synchronized SystemShareHelper getInstance() {
        if (instance == null) {
            instance = new SystemShareHelper();
        }
        return instance;
    }

    public void init() {
        context = UserAppHelper.getApplication();
    }

    /**
     * 分享文字，有文件时一起分享
     */
    public void share(String title, String text, ArrayList<Uri> files) {
        Intent intent;
        // No files gives a text-only SEND, one file a SEND with a single stream, two or more a
        // SEND_MULTIPLE with the list. files must not be null.
        if (files.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (files.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content URIs of the shared files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // Required because the chooser is started from an Application context, not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.logDebug(TAG, "share: " + text + ", files: " + files.size());
        context.startActivity(chooser);
    }
}
