/*
 * Represents an SDK init event, identified either by an InitEventType or by a numeric code.
 */
package com.moloco.sdk.internal.services.init

sealed class InitEvent {
    class TypedEvent(
        val type: InitEventType,
    ) : InitEvent()

    @Suppress("unused")
    class CodedEvent(
        val code: Int, // SDK init event code
    ) : InitEvent()
}
