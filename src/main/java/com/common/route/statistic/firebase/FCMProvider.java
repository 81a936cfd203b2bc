/*
 * Contract for cloud messaging: initialize, test whether a Bundle is a valid message, and consume
 * it.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

/**
 * Firebase 云消息能力，由接入方实现并注册到 ServiceLocator。
 */
public interface FCMProvider {

    void fcmInit();

    boolean isValidFCMBundle(Bundle extras);

    void receiveMessageFromBundle(Bundle extras);
}
