package io.bidmachine.util

/**
 * The system component an ad click opens: a browser for a url, or the Play Store (see IntentHelper).
 */
enum class SystemComponent {
    BROWSER,
    STORE,
}
