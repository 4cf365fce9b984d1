/*
 * Carries status code and nullable reason; as UsualException, shouldBeReported() is true.
 */
package com.fenvevo.fenvevo2.ext.exception

data class HttpException(val statusCode: Int, override val message: String, val reason: String?) : UsualException(message)
