package cyraDor.da.WgcxK.listener;

/**
 * 打开界面的回调
 */
public interface OpenListener {

    /**
     * The view could not be opened, so no UI was shown.
     */
    void onNoUiMiss();
}
