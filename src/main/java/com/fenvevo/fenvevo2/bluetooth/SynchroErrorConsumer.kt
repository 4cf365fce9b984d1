package com.fenvevo.fenvevo2.bluetooth

/**
 * Reports a failed priority or parameter request to the synchronization listener. It then disposes
 * the connector's notification subscription, which must be non-null.
 */
class SynchroErrorConsumer(private val owner : SynchroConnectionFunction) : io.reactivex.functions.Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        owner.listener.errorSynchronized(throwable.message)
        owner.connector.notifDisposable!!.dispose()
    }
}
