/*
 * Native ad base that binds BaseUnifiedAd to the native callback and native request types.
 */
package io.bidmachine.unified;

public abstract class NativeAdAdapter extends
        BaseUnifiedAd<NativeCallback, NativeRequestParams> {

}
