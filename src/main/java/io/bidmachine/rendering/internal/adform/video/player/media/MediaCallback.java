/*
 * Single-method callback for being told that media playback has ended.
 */
package io.bidmachine.rendering.internal.adform.video.player.media;

public interface MediaCallback {
    void onEnded();
}
