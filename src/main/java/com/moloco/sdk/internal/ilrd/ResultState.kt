/*
 * Three load outcomes: loading, ready, or an error carrying its reason.
 */
package com.moloco.sdk.internal.ilrd

sealed class ResultState {
    object LoadingState : ResultState()

    object ReadyState : ResultState()

    data class Error(val reason: String) : ResultState()
}
