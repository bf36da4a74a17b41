/*
 * Declares the camera SDK contract: library setup and teardown, USB setup, camera discovery,
 * connection, and handle-based calls for settings, properties, commands and live view. Most calls
 * report a CrError, paired with any result data through a Pair or a Triple. connect returns a Long
 * beside its CrError, and Long is the type every per-device method takes as deviceHandle.
 */
package com.draratro.crsdk

import android.app.Activity
import android.hardware.usb.UsbDevice

import java.util.ArrayList

interface ICrSdk {
    fun Init(logType: Int): Boolean

    fun release(): Boolean

    fun editSDKInfo(infoType: Short): CrError

    fun getSDKVersion(): Int

    fun getSDKSerial(): Int

    fun setSaveInfo(deviceHandle: Long, path: String, prefix: String, no: Int): CrError

    fun releaseDevice(deviceHandle: Long): CrError

    fun getLiveViewProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrLiveViewProperty>, Int>

    fun getLiveViewImageInfo(deviceHandle: Long): Pair<CrError, CrImageInfo>

    fun getLiveViewImage(deviceHandle: Long, imageData: CrImageDataBlock): Pair<CrError, CrImageDataBlock>

    /**
     * Accepts the same list type that getLiveViewProperties returns in its Triple.
     */
    fun releaseLiveViewProperties(deviceHandle: Long, properties: ArrayList<CrLiveViewProperty>): CrError

    fun getDeviceProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrDeviceProperty>, Int>

    fun releaseDeviceProperties(
        deviceHandle: Long,
        properties: ArrayList<CrDeviceProperty>,
    ): CrError

    fun usbInit(
        act: Activity,
        usbPermissionCB: (UsbDevice) -> Boolean,
    )

    fun createCameraObjectInfo(
        name: String,
        model: String,
        usbPid: Short,
        idType: Int,
        idSize: Int,
        id: ByteArray,
        connecttypename: String,
        adaptorname: String,
        pairingnecessity: String,
    ): ICrCameraObjectInfo?

    fun setDeviceSetting(
        deviceHandle: Long,
        key: Int,
        value: Int,
    ): CrError

    fun setDeviceProperty(
        deviceHandle: Long,
        properties: CrDeviceProperty,
    ): CrError

    fun sendCommand(
        deviceHandle: Long,
        commandId: Int,
        commandParam: Short,
    ): CrError

    /**
     * The default of 3 applies only to Kotlin callers, since Java callers must pass timeInSec; as
     * a Byte, the value can't exceed 127.
     */
    fun enumCameraObjects(timeInSec: Byte = 3): Pair<CrError, ICrEnumCameraObjectInfo>

    fun connect(
        pCameraObjectInfo: ICrCameraObjectInfo,
        callback: IDeviceCallback,
    ): Pair<CrError, Long>

    fun disconnect(deviceHandle: Long): CrError

    fun getDeviceSetting(
        deviceHandle: Long,
        key: Int,
    ): Pair<CrError, Int>
}
