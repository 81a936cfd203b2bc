/*
 * Models an identifier that is either present with its string value or unavailable.
 */
package com.moloco.sdk.internal.services

internal sealed class IdAvailability {
    data class Available(val id: String) : IdAvailability()

    object Unavailable : IdAvailability()
}
