package io.bidmachine.rendering.internal.animation;

import io.bidmachine.rendering.internal.RenderLayout;
import io.bidmachine.rendering.model.AnimationEventType;

/**
 * Applies the default arguments of {@link ViewAnimator#prepareAndAnimate} selected by the bit mask.
 */
public final class AnimationKt {
    /**
     * Bits 4, 8 and 16 replace displayFullscreen, onStart and onEnd with false, null and null; a
     * non-null marker throws. For example, mask = 24 keeps displayFullscreen and clears both callbacks.
     */
    public static void prepareAndAnimate(ViewAnimator animator, RenderLayout view, AnimationEventType animation, boolean displayFullscreen, Runnable onStart, Runnable onEnd, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: prepareAndAnimate");
        }
        if ((mask & 4) != 0) {
            displayFullscreen = false;
        }
        if ((mask & 8) != 0) {
            onStart = null;
        }
        if ((mask & 16) != 0) {
            onEnd = null;
        }
        animator.prepareAndAnimate(view, animation, displayFullscreen, onStart, onEnd);
    }
}
