/*
 * Single no-argument callback, onCollaspBannerResult, passing no result data.
 */
package ad.callback;

public interface CollapseBannerListener {
    void onCollaspBannerResult();
}
