/*
 * Six no-argument hooks: display, close, complete, click, reward, show error.
 */
package download;

public interface AdCallback {
    void onDisplay();

    void onClose();

    void onComplete();

    void onClick();

    void onReward();

    void onShowError();
}
