/*
 * Contract for an object placed into Android ViewGroups. attachTo takes a main container and a
 * second offer container and returns a boolean. detach and setAttached handle attachment, and
 * show, hide and setVisible handle visibility. It also takes a ConsentChecker listener and exposes
 * a ViewCallback.
 */
package io.bidmachine.rendering.internal.controller;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.ViewCallback;

public interface ViewGroupHost {
    void refresh();

    void show();

    void hide();

    void destroy();

    void setVisible(boolean visible);

    boolean isVisible();

    void detach();

    boolean attachTo(ViewGroup container, ViewGroup offerContainer);

    void setAttached(boolean attached);

    void setListener(ConsentChecker listener);


    ViewCallback getViewCallback();

}
