/*
 * Fixed-message AcceptableException, so shouldBeReported() returns false for it.
 */
package com.fenvevo.fenvevo2.ext.exception

class InternetAvailabilityException : AcceptableException("Internet connection ain't available")
