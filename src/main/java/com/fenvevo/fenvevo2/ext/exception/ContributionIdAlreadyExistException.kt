/*
 * Fixed-message AcceptableException, so shouldBeReported() returns false for it.
 */
package com.fenvevo.fenvevo2.ext.exception

class ContributionIdAlreadyExistException : AcceptableException("User with same credentials already take this contribution ID")
