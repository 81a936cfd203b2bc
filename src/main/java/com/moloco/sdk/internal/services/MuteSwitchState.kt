package com.moloco.sdk.internal.services

/**
 * State of the device's mute switch, as Android's ringer modes report it.
 */
internal enum class MuteSwitchState {
    SILENT,
    VIBRATE,
    NORMAL,
}
