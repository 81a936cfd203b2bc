/*
 * Ad callbacks keyed by placement id; load failures carry a code, and video completion and reward
 * are reported separately, the reward with a name.
 */
package ad.callback;

public interface PlacementAdListener {

    void onAdLoad(String placementId);

    void onVideoCompleted(String placementId);

    void onVideoRewarded(String placementId,String name);

    void onClickAd(String placementId);

    void onCloseAd(String placementId);

    void onShowAd(String placementId);

    void onAdLoadFailed(String placementId, String code);


    /**
     * Reports the outcome of a show attempt: price, priority and an imei string on success, a code
     * on failure.
     */
    interface TryShowListener {
        void onTryShowSuccess(String placementId, double price, int priority, String imei);

        void onTryShowFailed(String placementId, String code);
    }
}
