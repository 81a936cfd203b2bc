/*
 * Builds a native image ad as one RelativeLayout, set up once at construction, holding a full-size
 * image with a call-to-action button over its bottom-start corner. Taps on the image go to the
 * optional onClick callback. The button reports its rendering to the button tracker. The watermark
 * is attached to the image before both views are added to the layout.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout

import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.CallToActionButtonView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.createButtonTracker
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

/** Displays a native image ad together with its call-to-action button. */
@SuppressLint("ViewConstructor")
internal class ImageAdView(
    context: Context,
    imageUri: Uri,
    watermark: Watermark,
    onClick: (() -> Unit)?,
    externalLinkHandler: ExternalLinkHandler =
        ServiceLocator.ExternalLinks.externalLinkHandler(),
    buttonTracker: ButtonTracker = createButtonTracker(),
) : RelativeLayout(context) {

    companion object {}

    init {
        val imageView = ImageView(context).apply {
            setImageURI(imageUri)

            // MATCH_PARENT in both directions makes the image fill the layout, so the button added
            // later draws over it.
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )

            setOnClickListener {
                // With a null onClick the image still takes the click listener, but a tap does
                // nothing.
                onClick?.invoke()
            }
        }

        val callToActionButton = CallToActionButtonView(externalLinkHandler, context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(ALIGN_PARENT_START)
            }
            // Padding is in pixels: 16 px on the left and at the bottom, 0 at the top and right,
            // which insets the button from the corner.
            setPadding(4 * 4, 0, 0, 4 * 4)
            setOnButtonRenderedListener { button ->
                buttonTracker.trackButtonRendered(button)
            }
        }

        watermark.attach(imageView)

        // The order sets which view draws on top: the image goes first and the button last, so the
        // button stays above the image.
        addView(imageView)
        addView(callToActionButton)
    }

    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        // Each touch is passed to DetectTouchUtils with this view before normal dispatch, and the
        // returned value comes only from super.
        DetectTouchUtils.viewOnTouch("com.moloco", this, me)
        return super.dispatchTouchEvent(me)
    }

    // Measurement is always delegated to RelativeLayout.
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        if (false) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
