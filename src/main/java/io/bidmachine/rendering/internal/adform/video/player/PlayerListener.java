/*
 * Receives playback events from a player: lifecycle, quartile progress, position, volume, mute and
 * errors. Each method gets the MediaPlayerControl that raised it, so one listener can serve
 * several players.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.model.PlayerError;

/**
 * BasePlayer sends onFatalError just before completing, onPrepared at most once per player, and
 * quartile events in the order progress start, first quartile, midpoint, third quartile, complete.
 */
public interface PlayerListener {

	void onVolumeChanged(@NonNull MediaPlayerControl player, float volume);
    void onFatalError(@NonNull MediaPlayerControl player, @NonNull PlayerError error);
    void onThirdQuartile(@NonNull MediaPlayerControl player);
    void onComplete(@NonNull MediaPlayerControl player);
    void onPrepared(@NonNull MediaPlayerControl player);
    void onProgressStart(@NonNull MediaPlayerControl player);
    void onMuteChanged(@NonNull MediaPlayerControl player, boolean isMuted);
    void onRelease(@NonNull MediaPlayerControl player);
    void onStall(@NonNull MediaPlayerControl player);
    void onReady(@NonNull MediaPlayerControl player);
    void onMidpoint(@NonNull MediaPlayerControl player);
    void onNonFatalError(@NonNull MediaPlayerControl player, @NonNull PlayerError error);
    void onPositionChanged(@NonNull MediaPlayerControl player, long positionMs);
    void onFirstQuartile(@NonNull MediaPlayerControl player);

}
