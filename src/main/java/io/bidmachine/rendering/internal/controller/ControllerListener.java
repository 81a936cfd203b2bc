/*
 * Two callbacks: one receives a ViewGroupHost with its ControllerSettings when it opens, the other
 * receives the same kind of host alone when it closes.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.ControllerSettings;

public interface ControllerListener {

    void onOpened(ViewGroupHost controller, ControllerSettings params);

    void onClosed(ViewGroupHost controller);

}
