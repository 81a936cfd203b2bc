package com.moloco.sdk.internal

/**
 * Size of an ad.
 * @property width of an ad.
 * @property height of an ad.
 */
sealed class AdSize(open val width: Int, open val height: Int) {

    /**
     * IAB sizes.
     */
    object Banner : AdSize(width = 320, height = 50)
    /**
     * Each size is a singleton object, so one instance exists per size.
     */
    object MediumRectangle : AdSize(width = 300, height = 250)
    object Leaderboard : AdSize(width = 728, height = 90)
}
