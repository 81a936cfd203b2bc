/*
 * Renders a full-area tappable ad panel with an app icon, an optional title, an optional rating
 * row and a call-to-action button, all styled from a DecRenderingData. Missing style values fall
 * back to fixed defaults. DEC builds the layout and passes the button settings to
 * RotatingGradientButton. That button draws a two-colour gradient border, which can rotate when
 * animate is true. Both DEC and the button call the same onClick.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.toColorInt

import coil.compose.AsyncImage

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.DecRenderingData

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private val whiteColor = Color.White
/**
 * Fallback colour for both gradient stops when no border colours are given, and the default button
 * background.
 */
private val accentBlue = Color(0xFF4776EE)

/**
 * Draws a pill-shaped button whose optional border is a linear gradient between the first and last
 * colour strings. When animate is true, the gradient direction turns a full circle every 4
 * seconds.
 */
@Composable
fun RotatingGradientButton(
    text: String?,
    onClick: () -> Unit,
    width: Int?,
    textSize: Int?,
    colors: List<String>?,
    hasBorder: Boolean,
    contentColor: Color,
    backgroundColor: Color,
    borderWidth: Int,
    animate: Boolean = false,
) {
    // When animate is true, angle sweeps from 0 to 360 degrees linearly and restarts. Otherwise it
    // stays fixed at 0, so the gradient always runs along the x axis.
    val angle by if (animate) {
        rememberInfiniteTransition().animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 4000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        )
    } else {
        remember { mutableStateOf(0f) }
    }

    // 각도(angle) → 끝점 계산
    val radians = Math.toRadians(angle.toDouble())
    // Start and end are opposite points on a circle of this radius, in pixels, around the drawing
    // origin. At angle 0 the start is (300, 0) and the end is (-300, 0). At 90 degrees they are
    // (0, 300) and (0, -300).
    val radius = 300f
    val start = Offset(
        x = cos(radians).toFloat() * radius,
        y = sin(radians).toFloat() * radius
    )
    val end = Offset(
        x = cos(radians + PI).toFloat() * radius,
        y = sin(radians + PI).toFloat() * radius
    )

    // Only the first and last entries are used, so a one-item list gives a solid border. A null or
    // empty list falls back to accentBlue. toColorInt throws IllegalArgumentException on a string
    // it cannot parse.
    val gradientColors = colors
        ?.takeIf { it.isNotEmpty() }
        ?.let { colors ->
            listOf(
                Color(colors.first().toColorInt()),
                Color(colors.last().toColorInt())
            )
        }
        ?: listOf(accentBlue, accentBlue)

    val brush = Brush.linearGradient(
        colors = gradientColors,
        start = start,
        end = end
    )

    // The brush is used only for the border. The fill and text use the plain backgroundColor and
    // contentColor.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
            contentColor = contentColor,
        ),
        shape = CircleShape,
        border = if (hasBorder)
            BorderStroke(borderWidth.dp, brush)
        else null,
        modifier = if (width != null) {
            // The height is a third of the width, so a width of 150 gives 49.5 dp. With no width,
            // the Button keeps its default sizing.
            Modifier.size(width = width.dp, height = (width * 0.33f).dp) // 높이는 비율로
            } else {
            Modifier
            }
    ) {
        // A null text becomes an empty label. A null textSize uses the theme's button font size.
        Text(
            text = text ?: "",
            fontSize = textSize?.sp ?: MaterialTheme.typography.button.fontSize,
            fontWeight = FontWeight.Bold,
            color = contentColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Lays out the icon, title, stars and button in a vertically centred column. The outer Box is
 * clickable across its whole area, so a tap anywhere calls onClick, as the button does.
 */
@Composable
fun DEC(
    modifier: Modifier = Modifier,
    text: String?,
    onClick: () -> Unit,
    decRenderingData: DecRenderingData,
) {
    // Defaults to a 128 dp icon when no icon data is present.
    val appSize = decRenderingData.appIcon?.size ?: 128
    val url = decRenderingData.appIcon?.url
    val border = decRenderingData.appIcon?.border
    val appBorderColors = border?.colors

    // 테두리 색상이 있으면 첫/끝 색상으로 그라디언트 brush 정의
    val gradientBrush = appBorderColors
        ?.takeIf { it.isNotEmpty() }
        ?.let {
            // An infinite end offset makes the gradient span the drawn box from its top-left to
            // its bottom-right corner.
            Brush.linearGradient(
                colors = listOf(Color(it.first().toColorInt()), Color(it.last().toColorInt())),
                start = Offset(0f, 0f),
                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
            )
        }
    // Rounding depends only on whether the colour list is non-null. An empty list still rounds the
    // image but draws no gradient ring.
    val borderRadius = if (appBorderColors != null) 28.dp else 0.dp

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .fillMaxSize()
            .clickable { onClick() }
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxSize()
        ) {
            // 앱 아이콘
            Box(
                modifier = Modifier
                    .size(appSize.dp)
                    .zIndex(1f)
                    .then(
                        if (gradientBrush != null) {
                            // The background comes before the padding, so the gradient fills the
                            // whole square. The padding, 4 dp by default, then insets the image,
                            // leaving a ring that shows the gradient.
                            Modifier.background(
                                brush = gradientBrush,
                                shape = RoundedCornerShape(28.dp)
                            )
                        } else Modifier
                    )
                    .padding(border?.borderWidth?.dp ?: 4.dp)
                    .clip(RoundedCornerShape(borderRadius))
            ) {
                // The image asks for appSize but is limited to the space left inside the padding,
                // then clipped to borderRadius.
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(appSize.dp)
                )
            }

            // 텍스트
            text?.let {
                // The spacer and title appear only when text is non-null. The title is white and
                // cut off after two lines.
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = it,
                    fontSize = decRenderingData.titleSize?.sp ?: MaterialTheme.typography.button.fontSize,
                    fontWeight = FontWeight.Bold,
                    color = whiteColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }

            // 별점 표시
            val starSize = (decRenderingData.rating?.starSize ?: 12f).dp
            // These style values are read even when there is no rating. Unparseable colour strings
            // throw, as in the button.
            val filledColor = decRenderingData.rating?.filledColor?.let { Color(it.toColorInt()) } ?: Color.Yellow
            val emptyColor = decRenderingData.rating?.emptyColor?.let { Color(it.toColorInt()) } ?: Color.Gray
            val starCount = decRenderingData.rating?.starCount ?: 9

            // The spacer and stars are shown only when a rating value exists. The value is
            // converted to Float, and maxStars is fixed at 5.
            decRenderingData.rating?.rating?.let {
                Spacer(modifier = Modifier.height(12.dp))
                ratingStars(
                    rating = it.toFloat(),
                    maxStars = 5,
                    starSize = starSize,
                    filledColor = filledColor,
                    emptyColor = emptyColor,
                    doubleStars = starCount
                )
            }

            // 버튼 간격 설정
            Spacer(modifier = Modifier.height(decRenderingData.button?.verticalSpacing?.dp ?: 8.dp))

            // The label defaults to "GET". hasBorder is true whenever a border object exists, even
            // with null colours, in which case the ring is solid accentBlue and 2 dp wide unless
            // borderWidth is set.
            RotatingGradientButton(
                text = decRenderingData.button?.ctaText ?: "GET",
                onClick = onClick,
                width = decRenderingData.button?.buttonWidth,
                textSize = decRenderingData.button?.fontSize,
                colors = decRenderingData.button?.border?.colors,
                hasBorder = decRenderingData.button?.border != null,
                contentColor = decRenderingData.button?.foregroundColor?.let { Color(it.toColorInt()) } ?: whiteColor,
                backgroundColor = decRenderingData.button?.backgroundColor?.let { Color(it.toColorInt()) } ?: accentBlue,
                borderWidth = decRenderingData.button?.border?.borderWidth ?: 2
            )
        }
    }
}
