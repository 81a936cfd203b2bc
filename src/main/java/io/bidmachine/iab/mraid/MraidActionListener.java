/*
 * Callbacks a host implements to react to MRAID actions raised by an MraidView, which each method
 * receives. Expand, calendar-event and store-picture requests also carry a URI and an
 * MraidBridgeCallback for replying to the bridge. Resize, orientation and custom-close report an
 * MraidError instead.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.MraidError;
import io.bidmachine.iab.utils.MraidBridgeCallback;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface MraidActionListener {

    void onPageReady(@NonNull MraidView mraidView);

    void onExpand(@NonNull MraidView mraidView, @NonNull String uri, @NonNull MraidBridgeCallback callback);

    void onClose(@NonNull MraidView mraidView);

    void onResize(@NonNull MraidView mraidView, @NonNull MraidError mraidError);

    void onCreateCalendarEvent(@NonNull MraidView mraidView, @NonNull String uri, @NonNull MraidBridgeCallback callback);

    void onSetOrientation(@NonNull MraidView mraidView, @NonNull MraidError mraidError);

    void onUseCustomClose(@NonNull MraidView mraidView, @NonNull MraidError mraidError);

    void onOpenUrl(@NonNull MraidView mraidView, @NonNull String url);

    /**
     * One privacy-sheet method receives only the view; the other also receives PrivacySheetParams.
     */
    void onShowPrivacySheet(@NonNull MraidView mraidView);

    void showPrivacySheet(@NonNull MraidView mraidView, @NonNull PrivacySheetParams params);

    void onStorePicture(@NonNull MraidView mraidView, @NonNull String uri, @NonNull MraidBridgeCallback callback);
}
