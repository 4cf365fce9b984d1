/*
 * Reporting filter: AcceptableException or IOException, including any subclass, gives false.
 */
package com.fenvevo.fenvevo2.ext.exception

import java.io.IOException

fun Throwable.shouldBeReported() = !(this is AcceptableException || this is IOException)
