/*
 * Fixed-message AcceptableException for unmatched contribution data; shouldBeReported() returns
 * false.
 */
package com.fenvevo.fenvevo2.ext.exception

class ContributionIdNotFoundException : AcceptableException("Not found contribution with same typed data")
