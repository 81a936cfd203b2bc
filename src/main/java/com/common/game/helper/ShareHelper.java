/*
 * Builds the share text from the app name and its store page link, turns the given file entries
 * into URIs and hands both to SystemShareHelper; an empty appId falls back to this app's package
 * name. The five-argument overload passes shareChannel 0.
 */
package com.common.game.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.common.common.UserAppHelper;
import com.common.share.SystemShareHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享应用：应用名和商店链接，以及游戏给出的图片文件，交给系统分享。
 * 系统分享由用户在选择器里选应用和会话，所以 shareType、chatId、shareChannel 在此不起作用。
 */
public class ShareHelper {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void shareApp(int shareType, String appId, String chatId, String appName, String[] files) {
        shareApp(shareType, appId, chatId, appName, files, 0);
    }

    public static void shareApp(int shareType, String appId, String chatId, String appName, String[] files, int shareChannel) {
        Context context = UserAppHelper.getApplication();
        if (TextUtils.isEmpty(appId)) {
            appId = context.getPackageName();
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (files != null) {
            for (String file : files) {
                if (!TextUtils.isEmpty(file)) {
                    // Entries that contain "://" are taken as URIs as they are; plain paths become
                    // content URIs under the package name + ".fileprovider" authority, which
                    // throws if the file lies outside the provider's configured paths. Empty
                    // entries are skipped.
                    uris.add(file.contains("://") ? Uri.parse(file) : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(file)));
                }
            }
        }
        SystemShareHelper.getInstance().share(appName, appName + " " + STORE_URL + appId, uris);
    }
}
