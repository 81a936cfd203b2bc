/*
 * Factory contract that builds a show or a hide ViewAnimation for a view, chosen by its
 * AnimationEventType.
 */
package io.bidmachine.rendering.internal.animation;

import android.view.View;

import io.bidmachine.rendering.model.AnimationEventType;

public interface AnimatorProvider {
    ViewAnimation createShowAnimator(View view, AnimationEventType animationEventType);

    ViewAnimation createHideAnimator(View view, AnimationEventType animationEventType);
}
