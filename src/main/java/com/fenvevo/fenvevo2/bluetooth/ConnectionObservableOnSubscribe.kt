/*
 * Reports the connector's isConnected value to each subscriber from a background thread until that
 * subscriber is disposed.
 */
package com.fenvevo.fenvevo2.bluetooth

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ConnectionObservableOnSubscribe internal constructor(private val connector: RxDeviceConnector) : ObservableOnSubscribe<Boolean>
{
    // Polls the connection state once a second until the subscriber is disposed
    @Throws(Exception::class)
    override fun subscribe(subscriber: ObservableEmitter<Boolean>)
    {
        val runnable = Runnable {
            while (!subscriber.isDisposed)
            {
                subscriber.onNext(connector.isConnected)
                try
                {
                    Thread.sleep(1000)
                }
                catch (e: InterruptedException)
                {
                    // An interrupt only prints the trace and the loop continues, so interrupting
                    // the thread does not end polling; only disposal does.
                    e.printStackTrace()
                }

            }
        }
        // Each subscription starts its own thread, so two subscribers mean two polling loops, and
        // subscribe returns at once.
        Thread(runnable).start()
    }
}
