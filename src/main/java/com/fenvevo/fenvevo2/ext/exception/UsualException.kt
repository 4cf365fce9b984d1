package com.fenvevo.fenvevo2.ext.exception

/**
 * Usual exception that should be reported
 */
open class UsualException(override val message: String) : Exception(message)
