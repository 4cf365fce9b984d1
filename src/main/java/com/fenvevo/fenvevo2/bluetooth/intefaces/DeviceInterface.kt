package com.fenvevo.fenvevo2.bluetooth.intefaces

interface DeviceInterface {

    fun deviceConnectionBreak()

    fun progressWritePicture(percent: Int)
    /**
     * errcode takes one of the companion constants below; NO_ERROR (0) means success.
     */
    fun finishWritePicture(errcode: Int)

    fun showByIdFinished(errcode: Int)
    fun eraseAllFinished(errcode: Int)
    fun eraseByIdFinished(errcode: Int, id: Int)

    fun synchroCompleted(pictures: IntArray)
    fun synchroNotPerformed(errcode: Int) // not connected
    fun synchroPercent(percent: Int) // if need to loading

    /**
     * Shared codes for every errcode parameter in this interface; callers compare them as plain
     * ints, so the values must stay fixed.
     */
    companion object {
        const val NO_ERROR = 0
        const val TIMEOUT_ERROR = 1
        const val WRITE_ERROR = 2  // for writeDataFromFile, error writing any block
        const val CONNECTION_ERROR = 3 // device disconnect before writeDataFromFile or finish writeDataFromFile
        const val DEV_BUSY_ERROR = 4 // dev has process before operation
    }
}
