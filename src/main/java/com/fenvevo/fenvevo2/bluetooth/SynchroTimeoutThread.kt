package com.fenvevo.fenvevo2.bluetooth

// Reports a failed synchronization when no notification arrives within 30 seconds
class SynchroTimeoutThread(private val owner : SynchroStepConsumer): Thread() {
    override fun run() {
        super.run()
        var t : Long
        owner.connector.stopSynchro = false
        // Spins without sleeping until stopSynchro is set.
        while (!owner.connector.stopSynchro) {
            t = System.currentTimeMillis() - owner.connector.timeStartSynchro
            // Measured from timeStartSynchro, which each handled notification resets.
            if (t >= 30000) {
                owner.connector.stopSynchro = true
                owner.listener.errorSynchronized("Synchronized failed!!!")
                owner.connector.notifDisposable!!.dispose()
            }
        }

    }
}
