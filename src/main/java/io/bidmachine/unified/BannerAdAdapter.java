/*
 * Banner ad base that binds UnifiedAdAdapter to the banner callback and banner request types.
 */
package io.bidmachine.unified;

public abstract class BannerAdAdapter extends
        UnifiedAdAdapter<BannerCallback, BannerRequestParams> {

}
