/*
 * Lets BasePlayer drive video through a Media3 ExoPlayer shown in a PlayerView with its controls
 * hidden. Commands go one way: setDataSource hands the player a MediaItem, loadMedia prepares it,
 * and play, pause, seek and volume calls pass straight through. Events come back through the inner
 * PlayerListener, which turns playing, state, position, volume and one error callback into
 * BasePlayer notifications. The listener also keeps the ready flag that queryReady reads, and
 * destroy ends the cycle by releasing the player.
 */
package io.bidmachine.rendering.internal.adform.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import io.bidmachine.media3.common.DeviceInfo;
import io.bidmachine.media3.common.I_2;
import io.bidmachine.media3.common.MediaItem;
import io.bidmachine.media3.common.MediaMetadata;
import io.bidmachine.media3.common.PlaybackException;
import io.bidmachine.media3.common.Player;
import io.bidmachine.media3.common.Timeline;
import io.bidmachine.media3.common.TrackSelectionParameters;
import io.bidmachine.media3.common.WF_2;
import io.bidmachine.media3.common.dS_2;
import io.bidmachine.media3.common.fgpw_2;
import io.bidmachine.media3.common.kZ_2;
import io.bidmachine.media3.common.text.CueGroup;
import io.bidmachine.media3.exoplayer.ExoPlayer;
import io.bidmachine.media3.ui.PlayerView;
import io.bidmachine.rendering.internal.adform.video.player.BasePlayer;

import java.util.List;

public class ExoVideoPlayer extends BasePlayer {

    private final ExoPlayer player;

    private final PlayerView playerView;

    /**
     * Written only by the listener on each playback state change and read by queryReady; volatile
     * makes that write visible to callers on other threads.
     */
    private volatile boolean ready;

    /**
     * Creates the player, gives it one PlayerListener and binds it to a new PlayerView;
     * setUseController(false) hides the view's own transport controls, so playback is driven only
     * through this class.
     */
    public ExoVideoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).u();
        player.u(new PlayerListener());

        playerView = new PlayerView(context);
        playerView.setPlayer(player);
        playerView.setUseController(false);
    }

    @Override
    protected void applyVolumeLevel(float volume) {
        player.setVolume(volume);
    }

    @Override
    protected void startPlayer() {
        player.play();
    }

    @Override
    protected boolean queryIsPlaying() {
        return player.isPlaying();
    }

    @Override
    public float queryVolume() {
        return player.getVolume();
    }

    @Override
    protected long queryPosition() {
        return player.getCurrentPosition();
    }

    @Override
    protected void seekInternal(long time) {
        player.seekTo(time);
    }

    @Override
    protected long queryDuration() {
        // Media3 reports C.TIME_UNSET until the duration is known, so this can be negative before
        // preparation finishes.
        return player.getDuration();
    }

    @Override
    protected boolean queryReady() {
        return ready;
    }

    @Override
    protected void releasePlayer() {
        // Uses stop, not release, so the player keeps its resources and can be prepared again;
        // only destroy releases it.
        player.stop();
    }

    @Override
    protected void pausePlayer() {
        player.pause();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first while the player is still usable; the player is then released
        // and unbound from the view so the view no longer holds it.
        super.destroy();

        player.release();
        playerView.setPlayer(null);
    }

    @Override
    protected void loadMedia() {
        // prepare loads the MediaItem set by setDataSource; readiness arrives later through
        // onPlaybackStateChanged, not from this call.
        player.prepare();
    }

    @Override
    protected void setDataSource(Uri uri) {
        MediaItem mediaItem =
                new MediaItem.Builder()
                        .M(uri)
                        .build();
        player.nV(mediaItem);
    }

    @Override
    public View getView() {
        return playerView;
    }

    /**
     * Five callbacks feed BasePlayer: the three-argument onPositionDiscontinuity, ZX,
     * onIsPlayingChanged, onPlaybackStateChanged and onVolumeChanged; every other override only
     * passes its arguments to WF_2 and touches nothing in this class.
     */
    protected class PlayerListener implements Player.Listener {

        @Override
        public void GcO(dS_2 trackGroups) {
            WF_2.OMyr(this, trackGroups);
        }

        @Override
        public void Kj(PlaybackException error) {
            WF_2.WF(this, error);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            WF_2.ZX(this, timeline, reason);
        }

        @Override
        public void VHu(MediaMetadata mediaMetadata) {
            WF_2.jIEuU(this, mediaMetadata);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            WF_2.rZEG(this, availableCommands);
        }

        @Override
        public void WF(I_2 playbackParameters) {
            WF_2.i(this, playbackParameters);
        }

        @Override
        public void onPositionDiscontinuity(
                Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Only the new position is passed on, so oldPosition and reason are ignored and seeks
            // and automatic jumps are reported alike.
            notifyPositionChanged(newPosition.PTt);
        }

        @Override
        public void ZX(PlaybackException error) {
            // Of the two PlaybackException callbacks, only this one reaches reportThrowable; Kj
            // passes its error to WF_2 instead.
            reportThrowable(error);
        }

        @Override
        public void eh(kZ_2 videoSize) {
            WF_2.fgpw(this, videoSize);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            WF_2.loVY(this, mediaItem, reason);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            WF_2.u(this, deviceInfo);
        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            WF_2.dS(this, parameters);
        }

        @Override
        public void onCues(CueGroup cueGroup) {
            WF_2.fVCyL(this, cueGroup);
        }

        @Override
        public void loVY(fgpw_2 mediaMetadata) {
            WF_2.z(this, mediaMetadata);
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            WF_2.GcO(this, audioSessionId);
        }

        @Override
        public void onCues(List cues) {
            WF_2.nV(this, cues);
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            WF_2.ERfjZ(this, volume, muted);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            WF_2.dpsS(this, isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Any change to not playing, whether from pause, buffering or reaching the end, calls
            // finishPlayback; playing again calls endStall.
            if (isPlaying) {
                endStall();
            } else {
                finishPlayback();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            WF_2.eh(this, isLoading);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            WF_2.lcZgc(this, playWhenReady, reason);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // 3 is Player.STATE_READY, 4 is Player.STATE_ENDED
            ready = state == 3;
            // ready holds only in state 3, so it turns false on buffering, idle and end alike, and
            // completePreparation runs each time state 3 is entered, for example again after a
            // rebuffer.
            if (state == 3) {
                completePreparation();
            } else if (state == 4) {
                notifyComplete();
            }
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            WF_2.quWn(this, playbackSuppressionReason);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            WF_2.Kj(this, playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            WF_2.Yq(this, reason);
        }

        @Override
        public void onRenderedFirstFrame() {
            WF_2.hi(this);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            WF_2.lYaIf(this, repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            WF_2.l(this, shuffleModeEnabled);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            WF_2.I(this, skipSilenceEnabled);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            WF_2.ZUGG(this, width, height);
        }

        @Override
        public void onVolumeChanged(float volume) {
            // Volume changes the player reports, including those caused by applyVolumeLevel, come
            // back through applyVolumeChange.
            applyVolumeChange(volume);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            WF_2.PTt(this, player, events);
        }
    }

}
