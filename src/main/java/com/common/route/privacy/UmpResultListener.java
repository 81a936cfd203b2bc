package com.common.route.privacy;

/**
 * Told when a user in the EU has answered the launch consent form.
 */
public interface UmpResultListener {
    void onResult();
}
