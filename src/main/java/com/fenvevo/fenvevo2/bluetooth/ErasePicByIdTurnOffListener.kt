/*
 * A turn-off listener whose endTurn callback does nothing.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.fenvevo.fenvevo2.bluetooth.intefaces.TurnOffOnListener

object ErasePicByIdTurnOffListener : TurnOffOnListener
{
    override fun endTurn()
    {

    }
}
