/*
 * Builds a countdown button that a Box can place over an ad. Colors, placement, the content shown
 * after the countdown, the button type and an optional follow-up click action are fixed when
 * adCountdownButton is called. The returned lambda receives the changing countdown state each time
 * it is composed. That state decides whether the button is visible, which part it shows and
 * whether it is clickable. The button is drawn inside RenderTrackedButton, which is given
 * buttonType and onButtonRendered.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.moloco.sdk.internal.ortb.model.OrtbModel
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventService

import units.Seconds

/**
 * The result is an extension on BoxScope, which is what makes Modifier.align usable below, so
 * callers can only invoke it inside a Box.
 */
@Composable
internal fun adCountdownButton(
    alignment: Alignment,
    padding: PaddingValues,
    mainTextColor: Long,
    secondaryTextColor: Long,
    backgroundColor: Long,
    afterCountdownButtonPart: CountdownButtonPart,
    buttonType: EventService.Event.Button.ButtonType,
    onAfterClick: (() -> Unit)?,
    ortb: OrtbModel?,
): @Composable BoxScope.(
    countdownFinished: Boolean,
    showButton: Boolean,
    onClick: () -> Unit,
    onButtonRendered: (EventService.Event.Button) -> Unit,
    isClickable: Boolean,
    remainingSeconds: Seconds,
    totalSeconds: Seconds,
) -> Unit =
    {
            countdownFinished: Boolean,
            showButton: Boolean,
            onClick: () -> Unit,
            onButtonRendered: (EventService.Event.Button) -> Unit,
            isClickable: Boolean,
            remainingSeconds: Seconds,
            totalSeconds: Seconds,
        ->
        AnimatedVisibility(
            visible = showButton,
            modifier =
                Modifier
                    .align(alignment)
                    .displayCutoutPadding()
                    .padding(padding),
        ) {
            // CountdownButton gets the modifier that RenderTrackedButton hands to this content,
            // not the plain Modifier passed in here.
            RenderTrackedButton(Modifier, buttonType, onButtonRendered) { modifier ->
                // Once the countdown is over the supplied part is shown, until then the countdown itself.
                val buttonPart =
                    if (countdownFinished) {
                        afterCountdownButtonPart
                    } else {
                        // Each composition during the countdown builds a new Countdown part from
                        // the current remaining and total seconds.
                        CountdownButtonPart.Countdown(
                            isClickable,
                            remainingSeconds,
                            totalSeconds,
                        )
                    }
                CountdownButton(
                    buttonPart,
                    modifier,
                    {
                        // The caller's onClick always runs first; the follow-up runs only when
                        // onAfterClick is not null.
                        onClick()
                        onAfterClick?.invoke()
                    },
                    countdownFinished,
                    mainTextColor,
                    secondaryTextColor,
                    backgroundColor,
                    ortb,
                )
            }
        }
    }
