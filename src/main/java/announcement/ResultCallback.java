/*
 * Receives either a result or a failure code and message.
 */
package announcement;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailed(String code, String msg);
}
