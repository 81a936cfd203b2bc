/*
 * Adds no members to TextureView.SurfaceTextureListener; it only names the type.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.view.TextureView;

public interface PlayerSurfaceListener extends TextureView.SurfaceTextureListener {
}
