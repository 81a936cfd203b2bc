/*
 * Contract exposing a single yes-or-no answer on whether privacy was agreed.
 */
package com.common.route.privacy;

/**
 * 隐私同意状态
 */
public interface PrivacyProvider {
    boolean isAgreePrivacy();
}
