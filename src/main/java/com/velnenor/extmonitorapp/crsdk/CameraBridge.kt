/*
 * Sets up the remote camera SDK for an activity, lists connected cameras and answers USB
 * permission questions. The constructor must run first: it sets up the USB bridge, then builds and
 * initializes the SDK, and finally registers usbPermissionCallback so the SDK can ask about a
 * device. getCamDevList refreshes a list of camera infos and a map of CameraDevice wrappers keyed
 * by model, and getCamDevByName reads that map afterwards. Every permission method, and the
 * callback, checks the dummy control mode preference first and skips UsbChecker when it is on.
 */
package com.velnenor.extmonitorapp.crsdk

import android.app.Activity
import android.hardware.usb.UsbDevice
import com.draratro.crsdk.CrError
import com.draratro.crsdk.CrSdkModule
import com.draratro.crsdk.DaggerCrSdkComponent
import com.draratro.crsdk.ICrCameraObjectInfo
import com.draratro.crsdk.ICrSdk
import com.draratro.crsdk.UsbAndroidBridge
import com.velnenor.extmonitorapp.preferences.Preferences
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean
import com.velnenor.extmonitorapp.usb.UsbChecker
import com.velnenor.extmonitorapp.util.LogUtil
import java.util.ArrayList

class CameraBridge(act: Activity) {
    private val TAG = "CameraBridge"
    private val mAryCamObj: MutableList<ICrCameraObjectInfo> = ArrayList()
    private val mMapCamDevByName: MutableMap<String, CameraDevice> = mutableMapOf()
    private val mActivity: Activity
    private var mPref: Preferences
    private val mUsbChecker: UsbChecker
    private var mSDK: ICrSdk
    /**
     * Passed unchanged to enumCameraObjects on every enumeration; nothing here sets it to anything
     * but 0.
     */
    private var mDeviceSearchSec: Byte
        = 0
    init {
        mActivity = act
        mPref = Preferences.getInstance(act)
        mUsbChecker = UsbChecker(act, UsbChecker.UsbKind.CONTROL_USB)
        UsbAndroidBridge.init(mActivity)
        mPref = Preferences.getInstance(mActivity)
        // The dummy-mode flag is read once here, so later preference changes reach the permission
        // checks but not this SDK module.
        mSDK = DaggerCrSdkComponent.builder()
            .crSdkModule(CrSdkModule(enableDummyControlMode())).build().sdk
        mSDK.Init(0)
        // Bits 31-24, 23-16 and 15-8 are printed as three dot-separated parts, e.g. 0x01020300
        // prints 1.2.03; the low byte is not shown.
        var ver = mSDK.getSDKVersion().toLong()
        LogUtil.d(TAG, "Remote SDK successfully initialized.")
        LogUtil.d(
            TAG, "Remote SDK version: " +
                    ((ver and 0xFF000000L) shr 24).toString() + "." +
                    ((ver and 0x00FF0000L) shr 16).toString() + "." + "%02d".format(
                ((ver and 0x0000FF00L) shr 8)
            )
        )
        mSDK.usbInit(mActivity) { dev -> usbPermissionCallback(dev) }
    }

    /**
     * Returns true at once in dummy mode or when permission is already held. Otherwise it grants
     * directly only when the dialog preference is off, still requests permission either way, and
     * returns whatever hasPermission reports afterwards.
     */
    private fun usbPermissionCallback(dev: UsbDevice): Boolean {
        if (enableDummyControlMode()) {
            return true
        }

        if (hasPermission()) {
            return true
        }

        // Grant permission directly when the permission dialog is disabled
        if (!mPref.getBoolean(KeyBoolean.ENABLE_USB_PEMISSION_DIALOG)) {
            grantPermission()
        }

        requestPermission()
        return hasPermission()
    }

    private fun enableDummyControlMode(): Boolean {
        return mPref.getBoolean(KeyBoolean.ENABLE_DUMMY_CONTROL_MODE)
    }

    fun getCamDevList(): List<ICrCameraObjectInfo> {
        val ret = mSDK.enumCameraObjects(mDeviceSearchSec)
        // On failure the list and map from the previous call are left as they were and returned
        // unchanged.
        if (ret.first != CrError.CrError_None) {
            LogUtil.d(TAG, "[NG] enumCameraObjects ret=" + ret.first)
        } else {
            LogUtil.d(TAG, "[OK] enumCameraObjects ret=" + ret.first)
            // Both collections are cleared together so the list and the map always describe the
            // same enumeration.
            mMapCamDevByName.clear()
            mAryCamObj.clear()

            val enumInfo = ret.second
            if (enumInfo != null) {
                for (i in 0 until enumInfo.count) {
                    val camObj = enumInfo.getCameraObjectInfo(i)
                    mAryCamObj.add(camObj)
                    LogUtil.d(TAG, "---- $i ---------------------")
                    LogUtil.d(TAG, "adpName: " + camObj.adaptorName)
                    LogUtil.d(TAG, "conName: " + camObj.connectionTypeName)
                    LogUtil.d(TAG, "id: " + camObj.id)
                    LogUtil.d(TAG, "guid: " + camObj.guid)
                    LogUtil.d(TAG, "model: " + camObj.model)
                    LogUtil.d(TAG, "name: " + camObj.name)
                    // Keyed by model, so two cameras of the same model both stay in the list but
                    // only the last one is reachable through getCamDevByName.
                    mMapCamDevByName[camObj.model] = CameraDevice(mSDK, camObj)
                    for ((model, camDev) in mMapCamDevByName) {
                        LogUtil.d(TAG, "mMapCamDevByName String=[$model] CameraDevice=[$camDev]")
                    }
                }
            }
        }
        // Returns the internal list itself, so a later call changes what earlier callers hold.
        return mAryCamObj
    }

    /**
     * Finds entries only after a successful getCamDevList; the key is the model string, not
     * camObj.name.
     */
    fun getCamDevByName(name: String): CameraDevice? {
        return mMapCamDevByName[name]
    }

    fun hasPermission(): Boolean {
        if (enableDummyControlMode()) {
            return true
        }
        return mUsbChecker.hasPermission()
    }

    fun requestPermission(): Boolean {
        if (enableDummyControlMode()) {
            return true
        }
        return mUsbChecker.requestPermission()
    }

    fun grantPermission() {
        if (enableDummyControlMode()) {
            return
        }
        mUsbChecker.grantPermission()
    }

    /**
     * Unlike the other checks, dummy mode answers false here, reporting no video-class devices.
     */
    fun hasUsbVideoClassDevices(): Boolean {
        if (enableDummyControlMode()) {
            return false
        }
        return mUsbChecker.hasUsbVideoClassDevices()
    }
}
