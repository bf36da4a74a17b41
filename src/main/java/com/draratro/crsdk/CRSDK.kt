/*
 * Kotlin side of ICrSdk, where nearly every operation is a JNI call into the native libraries
 * loaded in the companion's init block. Callers get an instance through the companion's init,
 * which hands back null when native initialization fails. The device handle (Long) returned by
 * connect is then passed to the per-device calls. Most of those calls return CrError alone, or
 * CrError first in a Pair or Triple. The Kotlin-only members adapt arguments: property setting
 * flattens a CrDeviceProperty into primitives, and the list release methods work purely on the
 * Kotlin list.
 */
package com.draratro.crsdk

import android.app.Activity
import android.hardware.usb.UsbDevice

import java.util.ArrayList

class CRSDK() : ICrSdk {
    companion object {
        init {
            // Runs during the class's static initialization, so both libraries are loaded before
            // any external method here can be bound.
            System.loadLibrary("native-lib")
            System.loadLibrary("Cr_PTP_USB")
        }
        /**
         * Builds an instance and runs native Init with logType (default 0). If Init returns false,
         * the instance is discarded and null is returned, so callers must null-check before use.
         */
        fun init(logType: Int = 0): CRSDK? {
            val crsdk: CRSDK = CRSDK()
            return if(crsdk.Init(logType)) crsdk else null
        }
    }
    external override fun getSDKVersion(): Int
    external override fun getSDKSerial(): Int
    external override fun Init(logType: Int): Boolean;
    external override fun release(): Boolean
    external override fun editSDKInfo(infoType: Short): CrError
    external override fun getDeviceSetting(deviceHandle: Long, key: Int): Pair<CrError, Int>
    external override fun setDeviceSetting(deviceHandle: Long, key:Int, value: Int): CrError
    external override fun sendCommand(deviceHandle: Long, commandId: Int, commandParam: Short): CrError
    external override fun enumCameraObjects(timeInSec: Byte): Pair<CrError, ICrEnumCameraObjectInfo>
    external override fun createCameraObjectInfo(name: String, model: String, usbPid:Short, idType:Int, idSize:Int, id:ByteArray, connecttypename:String, adaptorname:String, pairingnecessity:String): ICrCameraObjectInfo
    external override fun connect(pCameraObjectInfo: ICrCameraObjectInfo, callback: IDeviceCallback): Pair<CrError, Long>
    external override fun disconnect(deviceHandle: Long): CrError
    external override fun releaseDevice(deviceHandle: Long): CrError
    external override fun getDeviceProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrDeviceProperty>, Int>
    private external fun releaseDeviceProperties(deviceHandle: Long): CrError
    private external fun setDeviceProperty(deviceHandle: Long, code: Int, valueType: Int, currentValue: Long, currentStr: ShortArray?, valuesSize: Int, values: ByteArray?, getSetValuesSize: Int, getSetValues: ByteArray?, enableFlag: Short, variableFlag: Short): CrError
    external override fun getLiveViewProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrLiveViewProperty>, Int>
    private external fun releaseLiveViewProperties(deviceHandle: Long): CrError
    external override fun getLiveViewImageInfo(deviceHandle: Long): Pair<CrError, CrImageInfo>
    external override fun getLiveViewImage(deviceHandle: Long, imageData: CrImageDataBlock): Pair<CrError, CrImageDataBlock>
    external override fun setSaveInfo(deviceHandle: Long, path: String, prefix: String, no: Int): CrError

    /**
     * USB setup goes through UsbAndroidBridge: the bridge is initialized with the activity first,
     * then the permission callback is registered. The callback receives each UsbDevice and returns
     * a Boolean.
     */
    override fun usbInit(act: Activity, usbPermissionCB: (UsbDevice) -> Boolean) {
        UsbAndroidBridge.init(act)
        UsbAndroidBridge.registRequestPermissionCallback(usbPermissionCB)
    }

    /**
     * Clears the caller's list in place and always reports CrError_None; no native call is made,
     * and deviceHandle is ignored.
     */
    override fun releaseDeviceProperties(deviceHandle: Long, properties: ArrayList<CrDeviceProperty>): CrError {
        properties.clear()
        return CrError.CrError_None
    }

    /**
     * Flattens the property for the private native overload. Enum fields are sent as their raw
     * value, nullable arrays are passed as they are, and each array's size travels as a separate
     * Int.
     */
    override fun setDeviceProperty(deviceHandle: Long, properties: CrDeviceProperty): CrError {
        return setDeviceProperty(
            deviceHandle,
            properties.code.value,
            properties.valueType.value,
            properties.currentValue,
            properties.currentStr,
            properties.valuesSize,
            properties.values,
            properties.getSetValuesSize,
            properties.getSetValues,
            properties.enableFlag.value,
            properties.variableFlag.value
        )
    }

    /**
     * Like the device-property variant, this only empties the given list and always returns
     * CrError_None.
     */
    override fun releaseLiveViewProperties(deviceHandle: Long, properties: ArrayList<CrLiveViewProperty>): CrError {
        properties.clear()
        return CrError.CrError_None
    }
}
