/*
 * View marker exposing an integer type and subtype.
 */
package cyraDor.da.WgcxK.view;

import app.feedback.util.FeedbackMarker;

/**
 * 带类型的View
 */
public interface TypedView extends FeedbackMarker, ViewMarker{

    int getType();

    int getSubType();
}
