/*
 * Holds an optional mute switch state and media volume, each null when not given.
 */
package com.moloco.sdk.internal.services.bidtoken.providers

import com.moloco.sdk.internal.services.MuteSwitchState

internal data class AudioSignal(
    val muteSwitchState: MuteSwitchState? = null,
    val mediaVolume: Int? = null,
)
