package com.ironsource

/**
 * Receiver of an ad request's events; HandlerUtils only requires that one is given.
 */
interface EventHandler
