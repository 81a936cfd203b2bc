package com.yandex.div.core.expression.variables

import com.yandex.div.internal.parser.ListValidator
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a ListValidator; equality and hash code follow the wrapped function.
internal class ListValidatorAdapter(
    private val function: Function1<List<Any?>, Boolean>
) : ListValidator, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun isValid(list: List<Any?>) = function(list)

    override fun equals(other: Any?): Boolean {
        // Equal to any ListValidator that is also a FunctionAdapter and has the same delegate, not
        // only to another adapter.
        return other is ListValidator && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        // Matches equals, so equal validators share a hash.
        return functionDelegate.hashCode()
    }
}
