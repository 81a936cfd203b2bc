package com.moloco.sdk.internal.services.init

/**
 * The known steps of SDK init; an event without one of these carries a raw code instead.
 */
enum class InitEventType {
    STARTED,
    SUCCEEDED,
    FAILED,
}
