/*
 * Copies only the given throwable's message into a reportable UsualException.
 */
package com.fenvevo.fenvevo2.ext.exception

class HttpRequestException(throwable: Throwable) : UsualException("Something wrong happened during http request:\n${throwable.message}")
