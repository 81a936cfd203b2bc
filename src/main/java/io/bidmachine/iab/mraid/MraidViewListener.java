/*
 * Callback contract through which an MraidView reports lifecycle steps (loaded, ready, expand,
 * close), opened URLs, bridge commands, events and JS messages, errors and privacy-sheet requests
 * to its host.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.MraidError;
import io.bidmachine.iab.utils.MraidBridgeCallback;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface MraidViewListener {
    void onLoaded(@NonNull MraidView view);

    void onReady(@NonNull MraidView view);

    void onExpand(@NonNull MraidView view);

    void onClose(@NonNull MraidView view);

    void onOpen(@NonNull MraidView view, @NonNull String url);

    /**
     * The command, event and JS-message callbacks each pass a MraidBridgeCallback along with the
     * string.
     */
    void onCommand(@NonNull MraidView view, @NonNull String command, @NonNull MraidBridgeCallback callback);

    void onEvent(@NonNull MraidView view, @NonNull String event, @NonNull MraidBridgeCallback callback);

    void onJsMessage(@NonNull MraidView view, @NonNull String event, @NonNull MraidBridgeCallback callback);

    /**
     * Errors arrive through three separate callbacks: general, state and resize.
     */
    void onError(@NonNull MraidView view, @NonNull MraidError error);

    void onStateError(@NonNull MraidView view, @NonNull MraidError error);

    void onResizeError(@NonNull MraidView view, @NonNull MraidError error);

    void onShowPrivacySheet(@NonNull MraidView view, @NonNull PrivacySheetParams params);
}
