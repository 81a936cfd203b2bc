/*
 * Loads media sources for the rendering layer, each call tied to a caller-supplied holder object,
 * either as suspend functions returning a Result or through callbacks. Raw sources have a
 * dedicated suspend resolver.
 */
package io.bidmachine.rendering

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.MainThread
import io.bidmachine.rendering.model.AdError
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.RawMediaSource

internal interface MediaLoader {

    suspend fun resolveRawUri(
        mediaSource: RawMediaSource,
        mediaSourceHolder: Any
    ): Result<Uri>

    fun loadUri(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<Uri>)

    /**
     * Takes the same holder object given to the load and resolve calls.
     */
    fun release(mediaSourceHolder: Any)

    suspend fun resolveUri(mediaSource: MediaSource, mediaSourceHolder: Any): Result<Uri>

    fun loadBitmap(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<Bitmap>)

    fun loadString(mediaSource: MediaSource, mediaSourceHolder: Any, resultCallback: ResultCallback<String>)

    interface ResultCallback<SuccessType> {

        @MainThread
        fun onSuccess(result: SuccessType)

        @MainThread
        fun onError(error: AdError)
    }
}
