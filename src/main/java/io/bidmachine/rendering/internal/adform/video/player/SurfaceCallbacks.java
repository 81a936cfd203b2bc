/*
 * Holds two static hooks for surface destruction and size changes whose bodies are empty, so every
 * argument is ignored and calling them has no effect.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SurfaceCallbacks {

    public static void onSurfaceDestroyed(@NonNull PlayerSurfaceListener ignoredListener, @Nullable SurfaceTexture ignoredSurfaceTexture) {
    }

    public static void onSurfaceSizeChanged(@NonNull PlayerSurfaceListener ignoredListener, @Nullable SurfaceTexture ignoredSurfaceTexture, int ignoredWidth, int ignoredHeight) {
    }
}
