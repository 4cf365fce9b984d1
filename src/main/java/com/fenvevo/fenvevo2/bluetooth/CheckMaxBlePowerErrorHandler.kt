/*
 * A function object that accepts any Throwable and discards it without action.
 */
package com.fenvevo.fenvevo2.bluetooth

object CheckMaxBlePowerErrorHandler : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
    }

}
