/*
 * A Robolectric shadow of RxBleClient whose static create returns a new RxBleClientMock, so any
 * code calling RxBleClient.create gets the mock client.
 */
package com.fenvevo.fenvevo2.bluetooth

import android.content.Context
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.mockclient.RxBleClientMock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Hands App the Fenvevo display stand-in where it calls RxBleClient.create(this). */
@Implements(RxBleClient::class)
class ShadowRxBleClient {
    companion object {
        @JvmStatic
        @Implementation
        fun create(context: Context): RxBleClient = RxBleClientMock()
    }
}
