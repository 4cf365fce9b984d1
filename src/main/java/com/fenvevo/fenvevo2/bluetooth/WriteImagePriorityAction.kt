/*
 * Stores the connection once the priority request completes, and the non-null writeRxConnection
 * then stops further priority requests.
 */
package com.fenvevo.fenvevo2.bluetooth

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.functions.Action

internal class WriteImagePriorityAction
(  private val owner: WriteImagePriorityFunction, private val rxBleConnection: RxBleConnection) : Action {

    override fun run() {
        owner.connector.writeRxConnection = rxBleConnection
    }
}
