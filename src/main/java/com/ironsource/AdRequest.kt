package com.ironsource

/**
 * An ad request handed along with its event handler; HandlerUtils takes it but reads nothing from it.
 */
class AdRequest
