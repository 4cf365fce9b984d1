package com.fenvevo.fenvevo2.ext.exception

/**
 * Common exceptions that should not be reported
 */
open class AcceptableException(override val message: String) : Exception(message)
