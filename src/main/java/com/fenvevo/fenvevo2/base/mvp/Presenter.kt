/*
 * These are the lifecycle callbacks every presenter must handle: resume, pause and destroy.
 */
package com.fenvevo.fenvevo2.base.mvp

interface Presenter {

    fun onResume()

    fun onDestroy()

    fun onPause()

}
