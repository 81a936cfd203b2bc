/*
 * Contract for a share service with an init step and two shareApp overloads, one of them adding a
 * share channel.
 */
package com.common.route.share;

/**
 * 分享服务
 */
public interface ShareProvider {
    void init();

    void shareApp(int shareType, String appId, String chatId, String appName, String[] files, int shareChannel);

    void shareApp(int shareType, String appId, String chatId, String appName, String[] files);

    String getProviderVersion();
}
