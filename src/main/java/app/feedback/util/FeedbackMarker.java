package app.feedback.util;

/**
 * feedback 标记类
 */
public interface FeedbackMarker {
    // Marker interface.
}
