/*
 * Contract for running and tracking animations on render layouts and elements: attachTo binds it
 * to a layout, the animate methods start animations with a fullscreen flag and optional start and
 * end callbacks, and cancelAnimation, removeView and clearAnimations stop or drop them.
 */
package io.bidmachine.rendering.internal.animation;

import io.bidmachine.rendering.internal.RenderElement;
import io.bidmachine.rendering.internal.RenderLayout;
import io.bidmachine.rendering.model.AnimationEventType;

public interface ViewAnimator {
     void attachTo(RenderLayout layout);
     boolean hasAnimation(int id);
     void animateVisibility(RenderLayout view, boolean displayFullscreen, AnimationEventType animation);
     /**
      * AnimationKt.prepareAndAnimate calls this after replacing arguments selected by its bit mask
      * with defaults.
      */
     void prepareAndAnimate(RenderLayout layout, AnimationEventType event, boolean displayFullscreen, Runnable onStart, Runnable onEnd);
     void animateView(RenderElement view, AnimationEventType animation, boolean displayFullscreen, Runnable onStart, Runnable onEnd);
     void animateRemoval(RenderLayout view, AnimationEventType event, boolean displayFullscreen, Runnable onStart, Runnable onEnd);
     void cancelAnimation(RenderElement view, AnimationEventType animation);
     void removeView(RenderElement view);
     void clearAnimations();
}
