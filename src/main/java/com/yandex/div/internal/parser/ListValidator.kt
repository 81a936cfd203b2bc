package com.yandex.div.internal.parser

/**
 * Checks a list value; a Kotlin function can stand for it.
 */
fun interface ListValidator {
    fun isValid(list: List<Any?>): Boolean
}
