/*
 * Shared playback logic over an abstract media engine: subclasses supply the query, seek, pause,
 * start, release, load and data-source primitives, while this class wraps them in public calls
 * that swallow or report exceptions and turns state changes into PlayerListener callbacks. play
 * and begin go through startPlayback and switchPlayback, which either start at once or, when the
 * engine is not ready, reload the remembered source and prepare it, leaving startPending set so
 * completePreparation resumes at lastPosition. A ProgressTracker polls every 16 ms to report
 * position and quartile events. The released flag, set once by notifyComplete and cleared by
 * begin, silences most callbacks after completion.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.rendering.model.PlayerError;
import io.bidmachine.rendering.utils.TrackerScheduler;
import io.bidmachine.util.TaskRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BasePlayer implements MediaPlayerControl {

	/**
	 * Holds the last mute state announced, so updateMute fires onMuteChanged only on a transition.
	 */
	private volatile boolean muted = false;
	/**
	 * Set to true by play; handleEnd acts only while it is set, and dispatchError uses it to
	 * choose fatal over non-fatal reporting.
	 */
	private volatile boolean playing = false;
	/**
	 * Stays -1 until refreshDuration reads a value; ProgressTracker skips quartile checks while it
	 * is not positive.
	 */
	private long duration = -1;
	/**
	 * Position to resume from: saved by pause and by switchPlayback, read by completePreparation.
	 */
	private long lastPosition;
	/**
	 * Stored only after setSourceUri succeeds, so switchPlayback can hand it to the engine again
	 * after releasing it.
	 */
	private Uri sourceUri;
	private PlayerListener listener;
	private final ProgressTracker progressTracker = new ProgressTracker(16);
	/**
	 * Lets onPrepared fire once per instance; nothing here resets it, not even begin.
	 */
	private final AtomicBoolean preparedNotified = new AtomicBoolean(false);
	/**
	 * True while a start waits for preparation; pause clears it so a later completePreparation
	 * does not start playback.
	 */
	private final AtomicBoolean startPending = new AtomicBoolean(false);
	/**
	 * Set by notifyComplete and cleared by begin; while set, failWith and most notify methods
	 * return without calling the listener.
	 */
	private final AtomicBoolean released = new AtomicBoolean(false);
	/**
	 * Starts at -1 so a first reported position of 0 still differs and is sent.
	 */
	private final AtomicLong lastReportedPosition = new AtomicLong(-1);

	@Nullable
	private PlayerListener getListener() {
		return listener;
	}

	/**
	 * Example: with canPlay false, startPending becomes true and switchPlayback releases, reloads
	 * and prepares instead of starting; completePreparation then starts from lastPosition.
	 */
	private void startPlayback(@Nullable Long toPos) {
		boolean ready = canPlay();
		startPending.set(!ready);
		switchPlayback(ready, toPos);
	}

	private void refreshDuration() {
		// A failed read keeps the previous duration, initially -1.
		try {
			duration = readDuration();
		} catch (Exception ignored) {
		}
	}

	protected boolean canPlayNow() {
		return queryReady();
	}

	@Override
	public void setListener(@Nullable PlayerListener listener) {
		this.listener = listener;
	}

	protected long getPosition() {
		return queryPosition();
	}

	protected void reportPrepareFailure(Throwable e) {
		reportNonFatalError(PlayerError.fromThrowable(e));
	}

	protected void reportFailure(Throwable e) {
		failWith(PlayerError.fromThrowable(e));
	}

	@Override
	public void unmute(@Nullable Integer fadeDuration) {
		setVolume(1);
	}

	protected long readDuration() {
		return queryDuration();
	}

	@Nullable
	public Long getCurrentPosition() {
		try {
			return getPosition();
		} catch (Exception ignored) {
			return null;
		}
	}

	protected float readVolume() {
		return queryVolume();
	}

	protected void notifyRelease() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onRelease(this);
		}
	}

	public void setVolume(float volume) {
		try {
			applyVolume(volume);
		} catch (Exception ignored) {
		}
	}

	protected void endTracking() {
		progressTracker.stopTracking();
	}

	/**
	 * onFatalError is sent before notifyComplete sets released, so the listener sees the error
	 * first and onComplete right after; later callbacks are then dropped.
	 */
	protected void failWith(@NonNull PlayerError error) {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onFatalError(this, error);
		}
		notifyComplete();
	}

	public boolean isPlaying() {
		try {
			return checkIsPlaying();
		} catch (Exception ignored) {
			return false;
		}
	}

	protected boolean checkIsPlaying() {
		return queryIsPlaying();
	}

	protected void setSourceUri(@NonNull Uri uri) throws IOException {
		setDataSource(uri);
	}

	protected void reportNonFatalError(@NonNull PlayerError error) {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onNonFatalError(this, error);
		}
	}

	protected void finishPlayback() {
		notifyReady();
		endTracking();
	}

	protected void updateMute(float volume) {
		// Example: 0.5 while unmuted changes nothing; 0 then sets muted and reports true; 0.3
		// afterwards reports false.
		if (volume == 0 && !muted) {
			muted = true;
			notifyMuteChanged(true);
		} else if (volume != 0 && muted) {
			muted = false;
			notifyMuteChanged(false);
		}
	}

	protected void suspendPlayback() {
		pausePlayer();
	}

	protected void applyVolumeChange(float volume) {
		updateMute(volume);
		notifyVolumeChanged(volume);
	}

	protected void onStarted() {
		startPlayer();
	}

	protected void notifyVolumeChanged(float volume) {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onVolumeChanged(this, volume);
		}
	}

	@Override
	public void handleEnd() {
		// Seeks to getDuration, which is -1 if no duration has been read, then sends onRelease;
		// released itself is not set here.
		if (playing && !released.get()) {
			pause();
			seekTo(getDuration());
			notifyRelease();
		}
	}

	protected void doSeek(long toPos) {
		seekInternal(toPos);
	}

	@Override
	public void destroy() {
		// With the listener cleared every notify method finds no listener, so callbacks stop even
		// though released is untouched.
		listener = null;
		endTracking();
	}

	protected void notifyReady() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onReady(this);
		}
	}

	protected void endStall() {
		notifyStall();
		beginTracking();
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void mute(@Nullable Integer fadeDuration) {
		setVolume(0);
	}

	protected void notifyProgressStart() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onProgressStart(this);
		}
	}

	protected abstract void applyVolumeLevel(float volume);

	protected void applyVolume(float volume) {
		applyVolumeLevel(volume);
	}

	@Override
	public float getVolume() {
		try {
			return readVolume();
		} catch (Exception ignored) {
			return 0f;
		}
	}

	protected void dispatchError(@NonNull PlayerError error) {
		// Once play has been called errors end the session through failWith; before that they are
		// reported only as non-fatal.
		if (playing) {
			failWith(error);
		} else {
			reportNonFatalError(error);
		}
	}

	@Override
	public void begin() {
		try {
			// Clearing released and the quartile counter restarts event reporting; playback always
			// starts from position 0.
			released.set(false);
			progressTracker.resetQuartile();
			startPlayback(0L);
		} catch (Exception e) {
			reportFailure(e);
		}
	}

	protected void notifyComplete() {
		// compareAndSet makes onComplete fire once per session, whether reached from failWith or
		// from the tracker's last quartile.
		if (!released.compareAndSet(false, true)) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onComplete(this);
		}
	}

	protected void reportThrowable(Throwable e) {
		dispatchError(PlayerError.fromThrowable(e));
	}

	protected void notifyStall() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onStall(this);
		}
	}

	protected void notifyMidpoint() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onMidpoint(this);
		}
	}

	protected void notifyPreparedOnce() {
		if (!preparedNotified.compareAndSet(false, true)) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onPrepared(this);
		}
	}

	protected void notifyPositionChanged(@Nullable Long positionMs) {
		if (positionMs == null) {
			return;
		}
		// getAndSet runs before the released check, so the position is recorded even when the
		// callback is suppressed; a value equal to the previous one is skipped.
		long previous = lastReportedPosition.getAndSet(positionMs);
		if (previous == positionMs) {
			return;
		}
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onPositionChanged(this, positionMs);
		}
	}

	protected void notifyThirdQuartile() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onThirdQuartile(this);
		}
	}

	@Override
	public void setSource(@NonNull Uri uri) {
		try {
			// sourceUri changes only when the engine accepted the source; a failure keeps the
			// previous one and is not reported.
			setSourceUri(uri);
			sourceUri = uri;
		} catch (Exception ignored) {
		}
	}

	protected abstract void pausePlayer();

	protected abstract void startPlayer();

	protected abstract void releasePlayer();

	protected abstract void loadMedia();

	protected abstract void setDataSource(@NonNull Uri uri) throws IOException;

	public boolean canPlay() {
		try {
			return canPlayNow();
		} catch (Exception ignored) {
			return false;
		}
	}

	protected abstract boolean queryIsPlaying();

	protected abstract boolean queryReady();

	protected abstract long queryDuration();

	protected abstract long queryPosition();

	protected abstract float queryVolume();

	protected abstract void seekInternal(long positionMs);

	@Override
	public void pause() {
		try {
			// Clearing startPending first stops a pending preparation from auto-starting; if
			// suspendPlayback throws, lastPosition keeps its older value.
			startPending.set(false);
			suspendPlayback();
			lastPosition = getPosition();
		} catch (Exception ignored) {
		}
	}

	@Override
	public void play() {
		try {
			playing = true;
			// After completion the start position is the duration, so playback stays at the end;
			// otherwise null leaves the engine's current position in place.
			startPlayback(released.get() ? Long.valueOf(getDuration()) : null);
		} catch (Exception e) {
			reportFailure(e);
		}
	}

	@Override
	public void prepare() {
		try {
			startPreparing();
		} catch (Exception e) {
			reportPrepareFailure(e);
		}
	}

	protected void stopPlayback() {
		releasePlayer();
	}

	protected void completePreparation() {
		refreshDuration();
		// A start requested before preparation finished resumes from the saved position.
		if (startPending.compareAndSet(true, false)) {
			switchPlayback(true, lastPosition);
		}
		notifyPreparedOnce();
	}

	public void seekTo(long positionMs) {
		try {
			doSeek(positionMs);
		} catch (Exception ignored) {
		}
	}

	protected void beginTracking() {
		// Once released, tracking does not restart until begin clears the flag.
		if (released.get()) {
			return;
		}
		progressTracker.startTracking();
	}

	protected void startPreparing() {
		loadMedia();
	}

	protected void notifyFirstQuartile() {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onFirstQuartile(this);
		}
	}

	protected void notifyMuteChanged(boolean muted) {
		if (released.get()) {
			return;
		}
		PlayerListener l = getListener();
		if (l != null) {
			l.onMuteChanged(this, muted);
		}
	}

	/**
	 * A given position is saved even when not playing, so completePreparation resumes there. When
	 * the player is not ready, it is released, given its source again and prepared anew.
	 */
	private void switchPlayback(boolean play, @Nullable Long toPos) {
		try {
			if (toPos != null) {
				lastPosition = toPos;
			}
			if (play) {
				if (toPos != null) {
					seekTo(toPos);
				}
				onStarted();
			} else {
				stopPlayback();
				Uri src = sourceUri;
				if (src != null) {
					setSourceUri(src);
				}
				startPreparing();
			}
		} catch (Exception e) {
			reportThrowable(e);
		}
	}

	private class ProgressTracker implements SafeTask {

		private final AtomicBoolean active = new AtomicBoolean(false);
		private final AtomicInteger quartile = new AtomicInteger(0);
		private final int interval;

		public ProgressTracker(int intervalMs) {
			this.interval = intervalMs;
		}

		private void startTracking() {
			// Cancelling first keeps a single polling chain even when startTracking is called
			// twice.
			stopTracking();
			active.set(true);
			TrackerScheduler.schedule(this);
		}

		// Reports the next quartile event once playback passes its 25% mark.
		private void checkProgress() {
			Long pos = getCurrentPosition();
			if (pos == null) {
				return;
			}
			long total = getDuration();
			if (total <= 0) {
				return;
			}
			// Thresholds are -1, 24, 49, 74 and 99 percent for q 0 to 4. Example: duration 20000
			// ms and position 4900 give 24.5, above 24, so with q at 1 onFirstQuartile fires. Only
			// one event fires per tick, so from q 0 at 60 percent, progress start, first quartile
			// and midpoint arrive on three successive ticks.
			float pct = pos * 100.0f / total;
			int q = quartile.get();
			if (pct > q * 25.0f - 1) {
				switch (q) {
					case 0:
						notifyProgressStart();
						break;

					case 1:
						notifyFirstQuartile();
						break;

					case 2:
						notifyMidpoint();
						break;

					case 3:
						notifyThirdQuartile();
						break;

					case 4:
						notifyComplete();
						break;
				}
				// Past q 4 the threshold is 124 percent, so no further event fires while the
				// position stays within the duration.
				quartile.incrementAndGet();
			}
		}

		private void stopTracking() {
			active.set(false);
			TrackerScheduler.cancel(this);
		}

		private void resetQuartile() {
			quartile.set(0);
		}

		@Override
		public void onError(@NonNull Throwable th) {
			ErrorHandler.handle(this, th);
		}

		@Override
		public void execute() {
			// stopTracking clears active, so a run already queued exits without rescheduling.
			if (!active.get()) {
				return;
			}
			// Quartiles are checked only when the engine can play, but position is reported on
			// every tick and the task reschedules itself each time it runs while active.
			if (canPlay()) {
				checkProgress();
			}
			notifyPositionChanged(getCurrentPosition());
			TrackerScheduler.scheduleRepeating(this, interval);
		}

		@Override
		public void run() {
			TaskRunner.execute(this);
		}

	}

}
