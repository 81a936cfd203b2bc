/*
 * Holds one shared Json instance, created on the first read of json and reused afterwards.
 */
package com.moloco.sdk.internal

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal object JsonProvider {

    val json: Json
        get() = jsonLazy.value

    private val jsonLazy = lazy { createJson() }

    private fun configureJson(json: JsonBuilder) {
        json.apply {
            // Output keeps default-valued properties and writes nulls explicitly.
            encodeDefaults = true
            explicitNulls = true
        }
    }

    private fun createJson(): Json {
        return Json {
            configureJson(this)
        }
    }
}
