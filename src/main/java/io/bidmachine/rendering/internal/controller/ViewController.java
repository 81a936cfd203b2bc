/*
 * Controls a rendered view's visibility, pause state, mute and lifetime. It also reports the
 * view's current Orientation.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.Orientation;

public interface ViewController {

    void show();

    void hide();

    void pause();

    void resume();

    boolean isVisible();

    void setMuted(boolean muted);

    Orientation getOrientation();

    void destroy();

}
