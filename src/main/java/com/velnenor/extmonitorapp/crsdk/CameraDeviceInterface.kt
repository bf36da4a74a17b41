/*
 * Declares what a camera exposes: connecting and disconnecting, live view, capture and shutter
 * actions that may throw InterruptedException, movie recording returning a CrError, and drive mode
 * and ISO reads.
 */
package com.velnenor.extmonitorapp.crsdk

import android.widget.ImageView
import com.draratro.crsdk.CrError

interface CameraDeviceInterface{
    fun connected(): Boolean
    fun getLiveViewStatus()
    fun getLiveViewImageQuality()
    fun getLiveView( imageView: ImageView )
    @Throws(InterruptedException::class)
    fun captureImage()
    @Throws(InterruptedException::class)
    fun afShutter()
    @Throws(InterruptedException::class)
    fun s1Shooting()
    fun executeMovieRec(rec: Boolean) : CrError
    fun getDriveMode()
    fun getIso()
    fun connect() : Boolean
    fun disconnect() : Boolean
}
