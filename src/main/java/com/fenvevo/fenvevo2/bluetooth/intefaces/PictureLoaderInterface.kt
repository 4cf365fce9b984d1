/*
 * Reports picture loading progress as a percent, then completion with an error code.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces

interface PictureLoaderInterface {

   fun progressLoading(percent: Int)
   fun loadingCompleted(errCode: Int)

}
