/*
 * Wraps one camera reached through an ICrSdk: it connects and disconnects, sends shutter,
 * half-press and movie-record commands, pulls live-view frames into an ImageView, and turns the
 * SDK's device callbacks into CameraDeviceCallback events. connect() hands this object to the SDK
 * as its callback target, so the SDK then drives OnConnected, OnPropertyChanged, OnWarning,
 * OnError and OnDisconnected. Every SDK call uses mDeviceHandle, which connect stores and
 * OnDisconnected resets to 0, so commands are only meaningful between those two points. Readings
 * go through the mProp cache: loadProperties refreshes it from the device, and the getters and the
 * OnPropertyChanged snapshot then read and format it.
 */
package com.velnenor.extmonitorapp.crsdk

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.draratro.crsdk.CrCommandId
import com.draratro.crsdk.CrCommandParam
import com.draratro.crsdk.CrDataType
import com.draratro.crsdk.CrDeviceProperty
import com.draratro.crsdk.CrDevicePropertyCode
import com.draratro.crsdk.CrError
import com.draratro.crsdk.CrImageDataBlock
import com.draratro.crsdk.CrMovie_Recording_State
import com.draratro.crsdk.CrPropertyEnableFlag
import com.draratro.crsdk.CrStillImageStoreDestination
import com.draratro.crsdk.CrWhiteBalanceSetting
import com.draratro.crsdk.DeviceConnectionVersion
import com.draratro.crsdk.ICrCameraObjectInfo
import com.draratro.crsdk.ICrSdk
import com.draratro.crsdk.IDeviceCallback
import com.draratro.crsdk.SettingKey
import com.velnenor.extmonitorapp.util.LogUtil

class CameraDevice(private val mSDK: ICrSdk, private val mInfo: ICrCameraObjectInfo) :
    IDeviceCallback,
    CameraDeviceInterface {

    /**
     * App-side view of the still-image save target, filled by getStillImageStoreDestination;
     * UNKNOWN is returned for any SDK value not matched there.
     */
    enum class CAMERA_STILL_IMAGE_STORE_DESTINATION {
        UNKNOWN, HOST_PC, MEMORY_CARD, HOST_PC_AND_MEMORY_CARD
    }

    /**
     * Filled by getCameraState from the cached recording-state property; UNKNOWN covers values
     * matching none of the three SDK constants.
     */
    enum class CAMERA_RECORDING_STATE { UNKNOWN, NOT_RECORDING, RECORDING, RECORDING_FAIL }

    /**
     * Filled by getWhiteBalanceState. Only WB_COLOR_TEMP and WB_CUSTOM_1 to WB_CUSTOM_3 make
     * getColorTempState return true; WB_CUSTOM does not.
     */
    enum class CAMERA_WB_STATE {
        UNKNOWN,
        WB_AWB,
        WB_UNDERWATER_AUTO,
        WB_DAYLIGHT,
        WB_SHADE,
        WB_CLOUDY,
        WB_TUNGSTEN,
        WB_FLUORESCENT,
        WB_FLUORESCENT_WARM_WHITE,
        WB_FLUORESCENT_COOL_WHITE,
        WB_FLUORESCENT_DAY_WHITE,
        WB_FLUORESCENT_DAY_LIGHT,
        WB_FLASH,
        WB_COLOR_TEMP,
        WB_CUSTOM_1,
        WB_CUSTOM_2,
        WB_CUSTOM_3,
        WB_CUSTOM
    }

    /**
     * Mirror of CrPropertyEnableFlag built by getPropertyEnable, with UNKNOWN for any flag outside
     * the five mapped ones.
     */
    enum class PROPERTY_ENABLE_FLAG {
        NOT_SUPPORTED, FALSE, TRUE, DISPLAY_ONLY, SET_ONLY, UNKNOWN
    }

    /**
     * Only the two reconnect warnings map to a state here; OnWarning never forwards NOT_WARNING
     * itself.
     */
    enum class CAMERA_WARNING_STATE { NOT_WARNING, CONNECT_RECONNECTING, CONNECT_RECONNECTED }

    private val TAG: String = "CameraDevice"
    /**
     * Cache of the latest property values, written only by loadProperties; a failed load leaves
     * the previous values in place, so later reads can see stale data.
     */
    private var mProp: PropertyValueTable = PropertyValueTable()

    /**
     * Handle returned by mSDK.connect and passed to every SDK call; OnDisconnected sets it back to
     * 0.
     */
    private var mDeviceHandle: Long = 0
    /**
     * Set only by the OnConnected and OnDisconnected callbacks, never by connect() itself.
     */
    private var mConnected = false
    /**
     * True from the start of disconnect() until OnDisconnected or the next connect(); while set,
     * OnPropertyChanged returns without loading or reporting anything.
     */
    private var mDisconnectRequest = false
    private var mCameraDeviceCallback: CameraDeviceCallback? = null
    /**
     * Passed as the save path to mSDK.setSaveInfo once a connection succeeds.
     */
    private val mSkipSavingPath = "/storage/emulated/0/__null__"
    /**
     * Last live-view setting sent to the SDK; null means none has been sent yet, so the first
     * enableLiveView call always reaches the SDK.
     */
    private var mIsLiveViewEnabled: Boolean? = null

    //Callback for camera connection, warning, error and property events
    interface CameraDeviceCallback {
        /**
         * Called from OnConnected after the live-view setting has been sent.
         */
        fun onConnected()
        /**
         * Receives the raw SDK error code; CrError_None's value means a normal disconnect.
         */
        fun onDisconnected(error: Int)
        /**
         * Only CONNECT_RECONNECTING and CONNECT_RECONNECTED are ever passed; other warnings are
         * just logged.
         */
        fun onWarning(state: CAMERA_WARNING_STATE)
        fun onError(error: CrError)
        /**
         * Receives a snapshot of formatted values built from mProp right after a successful
         * property reload.
         */
        fun onPropertyChanged(statusData: CameraStatusData)
    }

    //Setter of CameraDeviceCallback
    fun setCameraStateCallback(cameraStateCallback: CameraDeviceCallback) {
        // Only one listener is held and a new one replaces the old; until this is called, every
        // event is dropped by the ?. calls.
        mCameraDeviceCallback = cameraStateCallback
    }

    /**
     * Synchronized because it is reached from both caller threads and SDK callbacks and must read
     * and update the cache together.
     */
    @Synchronized
    fun enableLiveView(isLiveView: Boolean) {
        // Sends only when the value changes. The cache is updated before the call and the SDK
        // result is not checked, so a rejected setting still counts as applied. Example:
        // OnConnected sends 0, disconnect() sends 1, and after a reconnect OnConnected sends 0
        // again because the cache holds true.
        if (mIsLiveViewEnabled == null || isLiveView != mIsLiveViewEnabled) {

            mIsLiveViewEnabled = isLiveView
            if (isLiveView) {
                mSDK.setDeviceSetting(
                        mDeviceHandle, SettingKey.Setting_Key_EnableLiveView.value, 1
                )
            } else {
                mSDK.setDeviceSetting(
                        mDeviceHandle, SettingKey.Setting_Key_EnableLiveView.value, 0
                )
            }
        }
    }

    /**
     * Returns true only when the SDK reports CrError_None; connected() still reads false until the
     * OnConnected callback arrives.
     */
    override fun connect(): Boolean {
        // Cleared first so property events on the new connection are processed again after an
        // earlier disconnect.
        mDisconnectRequest = false

        val connectResult = mSDK.connect(mInfo, this)
        // Stored before the error check, so a failed connect still overwrites the previous handle.
        mDeviceHandle = connectResult.second
        showLog("device handle is " + mDeviceHandle.toString(16))
        if (connectResult.first != CrError.CrError_None) {
            return false
        }
        // The save path is configured only on a successful connect.
        setSaveInfo()

        return true
    }

    override fun disconnect(): Boolean {
        showLog("Disconnect from camera...")
        // Sets live view to 1 before tearing down, which also primes the cache so the next
        // OnConnected sends 0 again.
        enableLiveView(true)
        // Raised before the SDK call so property callbacks arriving during teardown are ignored.
        mDisconnectRequest = true
        // Copied because OnDisconnected resets mDeviceHandle to 0; releaseDevice must still get
        // the handle being closed.
        val handle = mDeviceHandle
        val result = mSDK.disconnect(handle)
        if (result != CrError.CrError_None) {
            showLog("[NG] Disconnect failed to initialize.")
            return false
        }

        showLog("Finalize camera...")
        // Release happens only after a successful disconnect; if either step fails, false is
        // returned and mDisconnectRequest stays true until OnDisconnected or connect.
        val ret = mSDK.releaseDevice(handle)
        if (ret != CrError.CrError_None) {
            showLog("Finalize device failed to initialize.")
            return false
        }

        return true
    }

    /**
     * Sends a full release: shutter down, 35 ms, shutter up. Failures are only logged, and the up
     * command is sent even when the down command fails.
     */
    override fun captureImage() {
        showLog("Capture image...")

        showLog("Shutter down")
        var ret = mSDK.sendCommand(
                mDeviceHandle, CrCommandId.CrCommandId_Release.value, CrCommandParam.CrCommandParam_Down.value
        )
        if (ret != CrError.CrError_None) {
            showLog("[NG] fail to sendCommand ")
        }
        // Blocks the calling thread between the two release commands.
        Thread.sleep(35)
        showLog("Shutter up")
        ret = mSDK.sendCommand(
                mDeviceHandle, CrCommandId.CrCommandId_Release.value, CrCommandParam.CrCommandParam_Up.value
        )
        if (ret != CrError.CrError_None) {
            showLog("[NG] fail to sendCommand ")
        }
    }

    /**
     * Sets property S1 to 2 (logged as half press down), waits one second, then sets it to 1
     * (logged as half press up). It blocks the caller for that second and ignores both SDK
     * results.
     */
    override fun s1Shooting() {
        showLog("S1 shooting...")
        showLog("Shutter Half press down")

        val deviceProperty = CrDeviceProperty()
        deviceProperty.code = CrDevicePropertyCode.CrDeviceProperty_S1
        deviceProperty.currentValue = 2
        deviceProperty.valueType = CrDataType.CrDataType_UInt16
        mSDK.setDeviceProperty(mDeviceHandle, deviceProperty)

        Thread.sleep(1000)

        showLog("Shutter Halfpress up")
        // The same CrDeviceProperty object is reused; only currentValue actually changes between
        // the two sends.
        deviceProperty.code = CrDevicePropertyCode.CrDeviceProperty_S1
        deviceProperty.currentValue = 1
        deviceProperty.valueType = CrDataType.CrDataType_UInt16
        mSDK.setDeviceProperty(mDeviceHandle, deviceProperty)
    }

    /**
     * Runs half press, release and half-press release in sequence: S1=2, 500 ms, release down, 35
     * ms, release up, 1000 ms, S1=1. That is about 1.5 s of blocking sleeps on the calling thread,
     * and no command result is checked.
     */
    override fun afShutter() {
        showLog("AF shutter...")
        showLog("Shutter Half press down")

        val deviceProperty = CrDeviceProperty()
        deviceProperty.code = CrDevicePropertyCode.CrDeviceProperty_S1
        deviceProperty.currentValue = 2
        deviceProperty.valueType = CrDataType.CrDataType_UInt16
        mSDK.setDeviceProperty(mDeviceHandle, deviceProperty)

        Thread.sleep(500)
        showLog("Shutter down")
        mSDK.sendCommand(
                mDeviceHandle, CrCommandId.CrCommandId_Release.value, CrCommandParam.CrCommandParam_Down.value
        )
        Thread.sleep(35)

        showLog("Shutter up")
        mSDK.sendCommand(
                mDeviceHandle, CrCommandId.CrCommandId_Release.value, CrCommandParam.CrCommandParam_Up.value
        )
        Thread.sleep(1000)

        showLog("Shutter Halfpress up")
        deviceProperty.code = CrDevicePropertyCode.CrDeviceProperty_S1
        deviceProperty.currentValue = 1
        deviceProperty.valueType = CrDataType.CrDataType_UInt16
        mSDK.setDeviceProperty(mDeviceHandle, deviceProperty)
    }

    /**
     * Reloads properties and logs the ISO; the mode branch logs nothing when the top bits are not
     * 0, 1 or 2.
     */
    override fun getIso() {
        loadProperties()
        // The ISO mode is held in the top four bits of the value
        when (mProp.iso.current shr 28) {
            1 -> showLog("ISO Mode: Multi Frame")
            2 -> showLog("ISO Mode: Frame High")
            0 -> showLog("ISO Mode: Normal")
        }
        showLog("ISO: " + PropertyValueTable.formatIsoSensitivity(mProp.iso.current))
    }

    /**
     * Reloads all properties just to log the drive mode through its formatter.
     */
    override fun getDriveMode() {
        loadProperties()

        showLog("Drive Mode: " + PropertyValueTable.formatDriveMode(mProp.driveMode.current))
    }

    /**
     * Fetches one frame in three SDK steps: live-view properties, image info for the buffer size,
     * then the image into a buffer of that size. Each failed step logs and returns without
     * touching the view.
     */
    override fun getLiveView(imageView: ImageView) {
        showLog("GetLiveView...")

        var imageBlock: CrImageDataBlock

        val propertiesResult = mSDK.getLiveViewProperties(mDeviceHandle)
        if (propertiesResult.first != CrError.CrError_None) {
            showLog("GetLiveView FAILED")
            return
        }

        val infoResult = mSDK.getLiveViewImageInfo(mDeviceHandle)
        val errorStatus = infoResult.first

        if (errorStatus != CrError.CrError_None) {
            showLog("GetLiveView FAILED")
            return
        }

        // The SDK reports the buffer size it needs; a value below 1 means there is no frame to
        // fetch.
        val imageSize: Int = infoResult.second.bufferSize

        if (imageSize < 1) {
            showLog("GetLiveView FAILED")
            return
        }

        imageBlock = CrImageDataBlock()
        val outputImage = ByteArray(imageSize)

        if (imageSize == 0) {
            showLog("GetLiveView FAILED (new Image buffer)")
            return
        }

        imageBlock.size = outputImage.size
        imageBlock.data = outputImage

        // The returned block replaces the local one, so size and imageData below come from the
        // SDK's filled result.
        val imageResult = mSDK.getLiveViewImage(mDeviceHandle, imageBlock)
        val errorStatusImage = imageResult.first
        imageBlock = imageResult.second

        // Only the not-updated and insufficient-memory warnings are logged; any other error is
        // ignored and the view keeps its previous image.
        if (errorStatusImage != CrError.CrError_None) {
            if (errorStatusImage == CrError.CrWarning_Frame_NotUpdated) {
                showLog("Warning. GetLiveView Frame NotUpdate")
            } else if (errorStatusImage == CrError.CrError_Memory_Insufficient) {
                showLog("Warning. GetLiveView Memory insufficient")
            }
        } else if (imageBlock.size > 0) {
            // The ImageView may only be touched on the main thread, so decoding and display are
            // posted there; this method itself can run on any thread.
            Handler(Looper.getMainLooper()).post {
                imageView.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                                imageBlock.imageData, 0, imageBlock.imageData!!.size
                        )
                )
            }
            showLog("GetLiveView SUCCESS")
        }
    }

    /**
     * Reloads properties and logs the formatted live-view image quality.
     */
    override fun getLiveViewImageQuality() {
        loadProperties()

        showLog("Live View Imege Quality: " + PropertyValueTable.formatLiveViewImageQuality(mProp.liveViewImageQuality.current))
    }

    /**
     * Reloads properties and logs the formatted live-view status.
     */
    override fun getLiveViewStatus() {
        loadProperties()

        showLog("LiveView Enable: " + PropertyValueTable.formatLiveViewStatus(mProp.liveViewStatus.current))
    }

    /**
     * true sends the movie-record command with the Down parameter and false with Up; the SDK
     * result is logged on failure and returned to the caller unchanged.
     */
    override fun executeMovieRec(rec: Boolean): CrError {
        showLog("executeMovieRec(rec=$rec)")

        val crCommandParam = if (rec) CrCommandParam.CrCommandParam_Down.value
        else CrCommandParam.CrCommandParam_Up.value

        val ret = mSDK.sendCommand(
                mDeviceHandle, CrCommandId.CrCommandId_MovieRecord.value, crCommandParam
        )

        if (ret != CrError.CrError_None) {
            showLog("[NG] fail to sendCommand ")
        }

        return ret
    }

    override fun connected(): Boolean {
        return mConnected
    }

    /**
     * Marks the device connected, then sends live-view setting 0 before notifying the listener, so
     * the listener sees that setting already applied.
     */
    override fun OnConnected(version: DeviceConnectionVersion) {
        mConnected = true
        showLog("[OK][cb] Connected to ${mInfo.model}")
        this.enableLiveView(false)

        mCameraDeviceCallback?.onConnected()
    }

    /**
     * Clears all connection state before notifying the listener, including the disconnect request,
     * so OnPropertyChanged works again on the next connection.
     */
    override fun OnDisconnected(error: Int) {
        mConnected = false
        mDisconnectRequest = false
        mDeviceHandle = 0
        if (error == CrError.CrError_None.value) {
            showLog("[OK][cb] Disconnected from " + mInfo.model)
        }
        else {
            showLog("[NG][cb] Disconnected from " + mInfo.model + " " + error)
        }

        mCameraDeviceCallback?.onDisconnected(error)
    }

    /**
     * Reloads every property and sends one full status snapshot to the listener; it is skipped
     * entirely while a disconnect is in progress.
     */
    override fun OnPropertyChanged() {
        showLog("OnPropertyChanged")

        if (mDisconnectRequest) {
            return
        }

        loadProperties()

        val statusData = CameraStatusData()
        statusData.recordingState = getCameraState()
        statusData.isoSensitivity = PropertyValueTable.formatIsoSensitivity(mProp.iso.current)
        statusData.shutterSpeed = PropertyValueTable.formatShutterSpeed(mProp.shutterSpeed.current)
        statusData.fNumber = PropertyValueTable.formatFNumber(mProp.fNumber.current)
        statusData.exposureBiasCompensation = PropertyValueTable.formatExposureBiasCompensation(mProp.exposure.current)
        statusData.whiteBalance = getWhiteBalanceState()
        // Color temperature is formatted with a flag that is true only for the color-temp and
        // Custom 1 to 3 white-balance modes; mProp does not change between the two
        // getWhiteBalanceState calls, so both give the same result.
        statusData.colorTemp = PropertyValueTable.formatColorTemp(mProp.colorTemp.current,
            getColorTempState(getWhiteBalanceState()))
        statusData.colorTuningAB = PropertyValueTable.formatColorTuningAB(mProp.colorTuningAB.current)
        statusData.colorTuningGM = PropertyValueTable.formatColorTuningGM(mProp.colorTuningGM.current)
        statusData.stillImageStoreDestination = getStillImageStoreDestination()
        // Only exposure compensation carries an enable flag, because loadProperties stores
        // enableFlag for that property alone.
        statusData.exposureEnable = getPropertyEnable(mProp.exposure.enableFlag)
        mCameraDeviceCallback?.onPropertyChanged(statusData)
    }

    override fun OnLvPropertyChanged() {
        showLog("OnLvPropertyChanged")
    }

    override fun OnCompleteDownload(filename: String) {
        showLog("Complete download. File: $filename")
    }

    /**
     * Reconnecting and reconnected are both logged and forwarded; any other code is logged by name
     * through CrError.from and not forwarded.
     */
    override fun OnWarning(warning: Int) {

        var warn: CAMERA_WARNING_STATE? = null

        if (warning == CrError.CrWarning_Connect_Reconnecting.value) {
            showLog("[WW][cb] Device Disconnected. Reconnecting...")
            warn = CAMERA_WARNING_STATE.CONNECT_RECONNECTING
        }
        else if (warning == CrError.CrWarning_Connect_Reconnected.value) {
            showLog("[WW][cb] Reconnected")
            warn = CAMERA_WARNING_STATE.CONNECT_RECONNECTED
        } else {
            showLog("[WW][cb] Warning: ${CrError.from(warning)}")
        }

        warn?.let { mCameraDeviceCallback?.onWarning(it) }
    }

    /**
     * Every error, timeout included, sends live-view setting 1 through enableLiveView before the
     * listener gets the CrError.
     */
    override fun OnError(error: Int) {
        if (error == CrError.CrError_Connect_TimeOut.value){
            showLog("[NG][cb] Device Disconnect Timeout.")
        }else{
            showLog("[NG][cb] Error: ${CrError.from(error)}")
        }

        enableLiveView(true)
        mCameraDeviceCallback?.onError(CrError.from(error))
    }

    /**
     * Reads only the cached mProp, so callers outside OnPropertyChanged need a prior
     * loadProperties for a current answer.
     */
    fun getCameraState(): CAMERA_RECORDING_STATE {

        var state = CAMERA_RECORDING_STATE.UNKNOWN

        val recordingState = mProp.recordingState.current
        if (recordingState == CrMovie_Recording_State.CrMovie_Recording_State_Not_Recording.value) {
            state = CAMERA_RECORDING_STATE.NOT_RECORDING
        } else if (recordingState == CrMovie_Recording_State.CrMovie_Recording_State_Recording.value) {
            state = CAMERA_RECORDING_STATE.RECORDING
        } else if (recordingState == CrMovie_Recording_State.CrMovie_Recording_State_Recording_Failed.value) {
            state = CAMERA_RECORDING_STATE.RECORDING_FAIL
        }

        return state
    }

    /**
     * Any flag value outside the five listed cases leaves the result at UNKNOWN.
     */
    private fun getPropertyEnable(crPropertyEnableFlag: CrPropertyEnableFlag): PROPERTY_ENABLE_FLAG {

        var flag = PROPERTY_ENABLE_FLAG.UNKNOWN

        when (crPropertyEnableFlag) {
            CrPropertyEnableFlag.CrEnableValue_NotSupported -> flag = PROPERTY_ENABLE_FLAG.NOT_SUPPORTED
            CrPropertyEnableFlag.CrEnableValue_False -> flag = PROPERTY_ENABLE_FLAG.FALSE
            CrPropertyEnableFlag.CrEnableValue_True -> flag = PROPERTY_ENABLE_FLAG.TRUE
            CrPropertyEnableFlag.CrEnableValue_DisplayOnly -> flag = PROPERTY_ENABLE_FLAG.DISPLAY_ONLY
            CrPropertyEnableFlag.CrEnableValue_SetOnly -> flag = PROPERTY_ENABLE_FLAG.SET_ONLY
            else -> {}
        }

        return flag
    }

    private fun getColorTempState(whiteBalanceState: CAMERA_WB_STATE): Boolean {
        return (whiteBalanceState == CAMERA_WB_STATE.WB_COLOR_TEMP || whiteBalanceState == CAMERA_WB_STATE.WB_CUSTOM_1 ||
                whiteBalanceState == CAMERA_WB_STATE.WB_CUSTOM_2 || whiteBalanceState == CAMERA_WB_STATE.WB_CUSTOM_3)
    }

    /**
     * Linear mapping from the cached white-balance code to the app enum; an unmatched code gives
     * UNKNOWN.
     */
    private fun getWhiteBalanceState(): CAMERA_WB_STATE {

        var state = CAMERA_WB_STATE.UNKNOWN

        val whiteBalanceState = mProp.whiteBalance.current
        if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_AWB.value) {
            state = CAMERA_WB_STATE.WB_AWB
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Underwater_Auto.value) {
            state = CAMERA_WB_STATE.WB_UNDERWATER_AUTO
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Daylight.value) {
            state = CAMERA_WB_STATE.WB_DAYLIGHT
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Shadow.value) {
            state = CAMERA_WB_STATE.WB_SHADE
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Cloudy.value) {
            state = CAMERA_WB_STATE.WB_CLOUDY
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Tungsten.value) {
            state = CAMERA_WB_STATE.WB_TUNGSTEN
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Fluorescent.value) {
            state = CAMERA_WB_STATE.WB_FLUORESCENT
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Fluorescent_WarmWhite.value) {
            state = CAMERA_WB_STATE.WB_FLUORESCENT_WARM_WHITE
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Fluorescent_CoolWhite.value) {
            state = CAMERA_WB_STATE.WB_FLUORESCENT_COOL_WHITE
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Fluorescent_DayWhite.value) {
            state = CAMERA_WB_STATE.WB_FLUORESCENT_DAY_WHITE
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Fluorescent_Daylight.value) {
            state = CAMERA_WB_STATE.WB_FLUORESCENT_DAY_LIGHT
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Flush.value) {
            state = CAMERA_WB_STATE.WB_FLASH
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_ColorTemp.value) {
            state = CAMERA_WB_STATE.WB_COLOR_TEMP
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Custom_1.value) {
            state = CAMERA_WB_STATE.WB_CUSTOM_1
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Custom_2.value) {
            state = CAMERA_WB_STATE.WB_CUSTOM_2
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Custom_3.value) {
            state = CAMERA_WB_STATE.WB_CUSTOM_3
        } else if (whiteBalanceState == CrWhiteBalanceSetting.CrWhiteBalance_Custom.value) {
            state = CAMERA_WB_STATE.WB_CUSTOM
        }

        return state
    }

    /**
     * Maps the cached destination code; a code matching none of the three constants gives UNKNOWN.
     */
    private fun getStillImageStoreDestination(): CAMERA_STILL_IMAGE_STORE_DESTINATION {

        var destination = CAMERA_STILL_IMAGE_STORE_DESTINATION.UNKNOWN

        val current = mProp.stillImageStoreDestination.current
        if (current == CrStillImageStoreDestination.CrStillImageStoreDestination_HostPC.value) {
            destination = CAMERA_STILL_IMAGE_STORE_DESTINATION.HOST_PC
        } else if (current == CrStillImageStoreDestination.CrStillImageStoreDestination_MemoryCard.value) {
            destination = CAMERA_STILL_IMAGE_STORE_DESTINATION.MEMORY_CARD
        } else if (current == CrStillImageStoreDestination.CrStillImageStoreDestination_HostPCAndMemoryCard.value) {
            destination = CAMERA_STILL_IMAGE_STORE_DESTINATION.HOST_PC_AND_MEMORY_CARD
        }

        return destination
    }

    private fun setSaveInfo() {
        // Failure is only logged; connect() still returns true.
        val ret = mSDK.setSaveInfo(mDeviceHandle, mSkipSavingPath, "DSC", -1)
        if (ret != CrError.CrError_None) {
            showLog("Failed to set save path.")
        }
    }

    /**
     * Copies the properties this class uses from the SDK into mProp; unknown codes are skipped,
     * and an error or an empty list returns early and keeps the old values.
     */
    private fun loadProperties() {
        // The triple holds the error code, the property list, and the count used to bound the
        // loop.
        var triple = mSDK.getDeviceProperties(mDeviceHandle)
        val properties = triple.second
        val numOfProperties = triple.third

        showLog("[--] loadProperties")

        if (triple.first != CrError.CrError_None) {
            showLog("[NG] Failed to get device properties.")
            return
        }

        if (properties.isEmpty()) {
            return
        }

        // The loop runs over the reported count, not the list size; a count of 0 gives an empty
        // range.
        for (i: Int in 0..numOfProperties - 1) {
            var size = properties[i].valuesSize
            var code = properties[i].code

            when (code) {
                CrDevicePropertyCode.CrDeviceProperty_IsoSensitivity -> {
                    mProp.iso.writable = properties[i].isSetEnableCurrentValue
                    mProp.iso.current = properties[i].currentValue.toInt()
                    // The list of possible values is re-parsed only when valuesSize differs from
                    // the cached array's length; if the contents change but that length does not,
                    // the old array is kept. A null values list becomes an empty array.
                    if (size != mProp.iso.possible.size) {
                        mProp.iso.possible =
                                properties[i].values?.let { PropertyValueTable.parseIsoSensitivity(it) }
                                ?: intArrayOf()

                        showLog("ISO list updated.")
                    }
                }
                CrDevicePropertyCode.CrDeviceProperty_DriveMode -> {
                    mProp.driveMode.writable = properties[i].isSetEnableCurrentValue
                    mProp.driveMode.current = properties[i].currentValue.toInt()
                    if (size != mProp.driveMode.possible.size) {
                        mProp.driveMode.possible =
                            properties[i].values?.let { PropertyValueTable.parseDriveMode(it) }
                                ?: intArrayOf()
                        showLog("Drive Mode list updated.")
                    }
                }
                CrDevicePropertyCode.CrDeviceProperty_LiveView_Image_Quality -> {
                    mProp.liveViewImageQuality.writable = properties[i].isSetEnableCurrentValue
                    // The Long current value is narrowed through Int to Short to match the cached
                    // field type.
                    mProp.liveViewImageQuality.current = properties[i].currentValue.toInt().toShort()
                    if (size != mProp.liveViewImageQuality.possible.size) {
                        mProp.liveViewImageQuality.possible =
                                properties[i].values?.let { PropertyValueTable.parseliveViewImageQuality(it) }
                                ?: shortArrayOf()
                        showLog("LiveView Image Quality list updated.")
                    }
                }
                CrDevicePropertyCode.CrDeviceProperty_LiveViewStatus -> {
                    mProp.liveViewStatus.writable = properties[i].isSetEnableCurrentValue
                    mProp.liveViewStatus.current = properties[i].currentValue.toInt().toShort()
                    // Live-view status has no list of possible values; only the writable flag and
                    // the current value are cached.
                    showLog("Live View Status: " + properties[i].currentValue)
                }
                CrDevicePropertyCode.CrDeviceProperty_RecordingState -> {
                    mProp.recordingState.writable = properties[i].isSetEnableCurrentValue
                    mProp.recordingState.current = properties[i].currentValue.toInt().toShort()

                    showLog("Recording State: " + properties[i].currentValue)
                }
                // These properties store only the current value, with no writable flag or list of
                // possible values.
                CrDevicePropertyCode.CrDeviceProperty_ShutterSpeed -> {
                    mProp.shutterSpeed.current = properties[i].currentValue.toInt()
                }
                CrDevicePropertyCode.CrDeviceProperty_FNumber -> {
                    mProp.fNumber.current = properties[i].currentValue.toInt().toShort()
                }
                CrDevicePropertyCode.CrDeviceProperty_ExposureBiasCompensation -> {
                    // Kept as the raw value with no narrowing, together with the enable flag that
                    // OnPropertyChanged reports.
                    mProp.exposure.current = properties[i].currentValue
                    mProp.exposure.enableFlag = properties[i].enableFlag
                }
                CrDevicePropertyCode.CrDeviceProperty_WhiteBalance -> {
                    mProp.whiteBalance.current = properties[i].currentValue.toInt().toShort()
                }
                CrDevicePropertyCode.CrDeviceProperty_Colortemp -> {
                    mProp.colorTemp.current = properties[i].currentValue
                }
                CrDevicePropertyCode.CrDeviceProperty_ColorTuningAB -> {
                    mProp.colorTuningAB.current = properties[i].currentValue
                }
                CrDevicePropertyCode.CrDeviceProperty_ColorTuningGM -> {
                    mProp.colorTuningGM.current = properties[i].currentValue
                }
                CrDevicePropertyCode.CrDeviceProperty_StillImageStoreDestination -> {
                    mProp.stillImageStoreDestination.current = properties[i].currentValue.toInt().toShort()
                }
                else -> {}
            }
        }
    }

    private fun showLog(log: String) {
        // All diagnostics go through LogUtil.d under this class's TAG.
        LogUtil.d(TAG, log)
    }
}
