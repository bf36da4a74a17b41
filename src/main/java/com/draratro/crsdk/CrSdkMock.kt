/*
 * Implements ICrSdk without any hardware. Most calls return success or fixed values. Connect,
 * disconnect and movie-record commands fire IDeviceCallback events from short-lived background
 * threads after about 100 ms. The callback passed to connect is stored and reused by disconnect
 * and sendCommand, so connect must come first. A recording flag set by sendCommand decides which
 * dummy property list getDeviceProperties returns, so a client sees recording start and stop.
 */
package com.draratro.crsdk

import android.app.Activity
import android.hardware.usb.UsbDevice

class CrSdkMock : ICrSdk {
    // SDKバージョン取得
    override fun getSDKVersion(): Int {
        return 0
    }

    // SDKシリアル取得
    override fun getSDKSerial(): Int {
        return 0
    }

    // SDK初期化処理
    override fun Init(logType: Int): Boolean {
        return true // Dummy data
    }

    // SDK初期化処理(USB専用)
    override fun usbInit(act: Activity, usbPermissionCB: (UsbDevice) -> Boolean) {
        /* do nothing at SDK Mock */
    }

    // SDK終了処理
    override fun release(): Boolean {
        return true // Dummy data
    }

    // CameraObjectInfo作成
    override fun createCameraObjectInfo(
        name: String,
        model: String,
        usbPid: Short,
        idType: Int,
        idSize: Int,
        id: ByteArray,
        connecttypename: String,
        adaptorname: String,
        pairingnecessity: String
    ): ICrCameraObjectInfo? {
        // Always null, so callers that need an object info must handle its absence when running
        // against this class.
        return null // Dummy data
    }

    // カメラ検出
    override fun enumCameraObjects(
        timeInSec: Byte
    ): Pair<CrError, ICrEnumCameraObjectInfo> {
        // Succeeds at once with a dummy enumeration, whatever timeInSec is.
        return Pair(
            CrError.CrError_None,
            ICrEnumCameraObjectInfo.createICrEnumCameraObjectInfoDummy(1)
        )
    }

    // カメラ接続
    override fun connect(
        pCameraObjectInfo: ICrCameraObjectInfo,
        callback: IDeviceCallback
    ): Pair<CrError, Long> {
        // Stored before the thread starts. Disconnect and sendCommand later notify through this
        // same callback, and a second connect replaces it.
        mDebugModeCallback = callback
        Thread {
            Thread.sleep(100)
            // Events arrive in order on the background thread, not the caller's. The connection
            // comes after about 100 ms, then a property change about 100 ms later.
            callback.OnConnected(DeviceConnectionVersion.DEVICE_CONNECTION_VERSION_UNKNOWN)
            Thread.sleep(100)
            mDebugModeCallback.OnPropertyChanged()
        }.start()
        // The handle is a fixed constant. No method here reads deviceHandle, so any value passed
        // back behaves the same.
        return Pair(CrError.CrError_None, -5476376616356439776L)
    }

    // カメラ切断
    override fun disconnect(deviceHandle: Long): CrError {
        Thread {
            // Runs on a new thread. If connect was never called, reading the lateinit callback
            // throws there instead of in the caller.
            Thread.sleep(100)
            mDebugModeCallback.OnDisconnected(0)
        }.start()
        return CrError.CrError_None
    }

    // カメラ解放
    override fun releaseDevice(deviceHandle: Long): CrError {
        return CrError.CrError_None
    }

    // コマンド送信
    override fun sendCommand(
        deviceHandle: Long,
        commandId: Int,
        commandParam: Short
    ): CrError {
        // Only movie record changes state. Down sets the flag, Up clears it, and any other
        // parameter keeps it; all three still fire OnPropertyChanged. Example: after a Down,
        // getDeviceProperties called after the event yields the recording dummy list.
        if (commandId == CrCommandId.CrCommandId_MovieRecord.value) {
            if (commandParam == CrCommandParam.CrCommandParam_Down.value) {
                mDebugModeRecStatus = true
            } else if (commandParam == CrCommandParam.CrCommandParam_Up.value) {
                mDebugModeRecStatus = false
            }
            Thread {
                Thread.sleep(100)
                mDebugModeCallback.OnPropertyChanged()
            }.start()
        }
        return CrError.CrError_None
    }

    // プロパティ取得
    override fun getDeviceProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrDeviceProperty>, Int> {
        // Picks the list from the recording flag at call time. The returned count is just the list
        // size.
        var deviceProperties = CrDeviceProperty.createCrDevicePropertyDummyNotRecording()
        if (mDebugModeRecStatus) {
            deviceProperties = CrDeviceProperty.createCrDevicePropertyDummyRecording()
        }
        return Triple(CrError.CrError_None, deviceProperties, deviceProperties.size)
    }

    // プロパティ解放
    override fun releaseDeviceProperties(deviceHandle: Long, properties: ArrayList<CrDeviceProperty>): CrError {
        return CrError.CrError_None
    }

    // プロパティ設定
    override fun setDeviceProperty(deviceHandle: Long, properties: CrDeviceProperty): CrError {
        return CrError.CrError_None
    }

    // 機能制限プロパティ解放
    override fun releaseLiveViewProperties(deviceHandle: Long, properties: ArrayList<CrLiveViewProperty>): CrError {
        return CrError.CrError_None
    }

    // SDK情報設定
    override fun editSDKInfo(infoType: Short): CrError {
        return CrError.CrError_None
    }

    /**
     * 画像取得
     * @param deviceHandle 対象のハンドル
     * @param imageData 画像データ格納先
     * @return 実行結果,imageData
     */
    override fun getLiveViewImage(deviceHandle: Long, imageData: CrImageDataBlock): Pair<CrError, CrImageDataBlock> {
        // Returns the caller's buffer untouched, so no image data is ever filled in.
        return Pair(CrError.CrError_None, imageData)
    }

    // 画像情報取得
    override fun getLiveViewImageInfo(deviceHandle: Long): Pair<CrError, CrImageInfo> {
        return Pair(CrError.CrError_None, CrImageInfo())
    }

    // 機能制限プロパティ取得
    override fun getLiveViewProperties(deviceHandle: Long): Triple<CrError, ArrayList<CrLiveViewProperty>, Int> {
        val arrayList = ArrayList<CrLiveViewProperty>()
        return Triple(CrError.CrError_None, arrayList, 0)
    }

    // 設定取得
    override fun getDeviceSetting(deviceHandle: Long, key: Int): Pair<CrError, Int> {
        return Pair(CrError.CrError_None, 0)
    }

    // 設定変更
    override fun setDeviceSetting(deviceHandle: Long, key: Int, value: Int): CrError {
        return CrError.CrError_None
    }

    // Save情報設定
    override fun setSaveInfo(deviceHandle: Long, path: String, prefix: String, no: Int): CrError {
        return CrError.CrError_None
    }

    private lateinit var mDebugModeCallback: IDeviceCallback
    /**
     * Written by sendCommand and read by getDeviceProperties. It starts false, so properties show
     * not recording until a Down command.
     */
    private var mDebugModeRecStatus = false
}
