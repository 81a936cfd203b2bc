/*
 * Callback interface that receives one boolean result through onResult.
 */
package ads.callback;

/** 接收一个布尔结果的回调接口。 */
public interface BooleanCallback {
    void onResult(boolean result);
}
