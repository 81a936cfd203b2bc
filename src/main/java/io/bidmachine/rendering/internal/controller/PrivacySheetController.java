/*
 * Contract for a controller that drives a privacy sheet. It has lifecycle calls: reset, show,
 * finish, dismiss, open and close. It also takes an OverlayView that can be set, attached or
 * detached, a SystemComponent, and PrivacyOptions callbacks. It binds and unbinds ViewControllers,
 * optionally with ControllerSettings, and attaches or detaches ViewGroupHost instances.
 * ControllerFinishTask calls its dismiss method. showSheet takes PrivacySheetParams, while show
 * takes no arguments.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.view.OverlayView;
import io.bidmachine.rendering.model.ControllerSettings;
import io.bidmachine.rendering.model.PrivacyOptions;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

public interface PrivacySheetController {
    void reset();

    void show();

    void finish();

    void dismiss();

    void open();

    void close();

    void onConsentResolved();

    void setComponent(SystemComponent component);

    void setOverlay(OverlayView overlay);

    void addCallback(PrivacyOptions component);

    void attachOverlay(OverlayView overlay);

    void detachOverlay(OverlayView overlay);

    void bindView(ViewController viewController);

    void unbindView(ViewController viewController);

    void unbindAll(ViewController viewController);

    void showSheet(PrivacySheetParams privacySheetParams);

    void bindWithListener(ViewController viewController, ControllerSettings params);

    void attachController(ViewGroupHost controller, ControllerSettings params);

    void detachController(ViewGroupHost controller);
}
