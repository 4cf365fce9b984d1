/*
 * Fixed-message AcceptableException, so shouldBeReported() returns false for it.
 */
package com.fenvevo.fenvevo2.ext.exception

class FirebaseUserNull : AcceptableException("Firebase user not cached")
