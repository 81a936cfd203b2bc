package com.yandex.div.core.expression.variables

import com.yandex.div.internal.parser.ListValidator
import h5.u_2
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.loVY_2

// Wraps a Kotlin function as a ListValidator; equality and hash code follow the wrapped function.
internal class ListValidatorAdapter(
    private val function: Function1<List<Any?>, Boolean>
) : ListValidator, loVY_2 {

    override val functionDelegate: u_2<*>
        get() = function as u_2<*>

    override fun isValid(list: List<Any?>) = function(list)

    override fun equals(other: Any?): Boolean {
        // Equal to any ListValidator that is also a loVY_2 and has the same delegate, not only to
        // another adapter.
        return other is ListValidator && other is loVY_2 && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        // Matches equals, so equal validators share a hash.
        return functionDelegate.hashCode()
    }
}
