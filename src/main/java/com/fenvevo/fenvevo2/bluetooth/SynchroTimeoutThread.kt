package com.fenvevo.fenvevo2.bluetooth

// Reports a failed synchronization when no notification arrives within 30 seconds
class SynchroTimeoutThread(private val owner : SynchroStepConsumer): Thread() {
    override fun run() {
        super.run()
        var t : Long
        owner.connector.stopSynchro = false
        // Spins without sleeping until stopSynchro is set, or until a newer watchdog or the end of
        // the synchronization takes this one's place (this thread may set the flag back after
        // the synchronization has already set it).
        while (!owner.connector.stopSynchro && owner.connector.synchroThread === this) {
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
