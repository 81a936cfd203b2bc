package com.common.route.privacy;

/**
 * Told when a consent request or the privacy options form is done: the caller's reason code, the
 * error code (0 when none) and a message.
 */
public interface NewGDPRDelegate {
    void onComplete(int reasonCode, int errorCode, String message);
}
