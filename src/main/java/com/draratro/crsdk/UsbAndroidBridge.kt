/*
 * Bridges native PTP-over-USB code to Android's USB host API through static entry points on the
 * companion object. getDeviceList scans attached devices, asks for permission through a callback
 * and records the last scanned device's endpoints in shared companion fields. open must follow it:
 * it claims interface 0, creates one UsbRequest per endpoint and starts a UsbMultiReceiver thread.
 * That thread alone calls requestWait and hands each completed request to the send, recv or
 * interrupt-polling caller blocked on that request's channel. A shared connection flag, set by the
 * receiver's error handler and cleared by close, lets blocked callers exit.
 */
package com.draratro.crsdk

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.TimeoutException
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

/*
    ネイティブライブラリ向けの USB 通信ブリッジ
 */
class UsbAndroidBridge {
    /**
     * Describes one attached device: the ep fields hold endpoint addresses from interface 0 and
     * stay 0 when no matching endpoint exists, and classId is that interface's class.
     */
    class UsbDevInfo {
        public var serialNumber : String = ""
        public var productName : String = ""
        public var vendorId : Int = 0
        public var productId : Int = 0
        public var classId : Int = 0
        public var epIn: Int = 0
        public var epOut: Int = 0
        public var epInIntr: Int = 0
    }

    companion object {
        // アプリ側へのログ表示コールバック
        var mShowLogCallback : ((str : String)-> Unit)? = null
        // 独自ログ
        private var LOG_DEBUG = false
        private var LOG_TAG = "USBBRGkt"
        /**
         * Runs when the companion is first used, so both native libraries are loaded before any
         * external function such as callbackInterrupt can be called.
         */
        init {
            System.loadLibrary("native-lib")
            System.loadLibrary("Cr_PTP_USB")
        }
        var mActivity      : Activity? = null
        private val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        var mIntrEnable      : Boolean = false
        var mUsbDevice       : UsbDevice? = null
        var mRequstPermissionCallback : ((usbDev : UsbDevice)->Boolean)? = null
        var mUsbDeviceConnection : UsbDeviceConnection? = null
        var mUsbMultiReceiver : UsbMultiReceiver? = null
        var mUsbDevInfo : UsbDevInfo? = null
        var mEpIn : UsbEndpoint? = null
        var mEpOut : UsbEndpoint? = null
        var mEpInIntr : UsbEndpoint? = null
        var mIsConnectionStatus = false
        /**
         * Placeholder requests; open replaces all three with fresh instances bound to the new
         * connection, because close closes them and a closed request cannot be queued again.
         */
        var mReqIn = UsbRequest()
        var mReqOut = UsbRequest()
        var mReqInIntr = UsbRequest()

        /**
         * Implemented in the native library; pollingInterrupt calls it with the received byte
         * count and a copy of exactly that many bytes.
         */
        @JvmStatic external fun callbackInterrupt(bufferLength: Int, ary: ByteArray?): Boolean

        /**
         * 初期化

         * @param : act      Activityが必要
         */
        fun init(act: Activity) {
            // ActivityからUsbManagerを取れるために取得が必要
            mActivity = act
        }

        /**
         * Returns the argument between two "xx" markers, so "ab" becomes "xxabxx".
         */
        @JvmStatic fun findUsbDeviceList(str: String): String {
            return "xx"+str+"xx";
        }

        /**
         * パーミッションが無い場合の要求コールバック

         * @param cb : パーミッション要求を行い、許可されたら true を返す
         */
        fun registRequestPermissionCallback(cb: ((usbDev : UsbDevice)->Boolean)) {
            mRequstPermissionCallback = cb
        }

        /**
         * ログ表示時のコールバック

         * @param cb : ログ文字列を受け取る
         */
        fun registShowLogCallback(cb: ((str : String)->Unit)) {
            mShowLogCallback = cb
        }

        /**
         * USBマネージャ取得

         * @return UsbManager
         */
        @JvmStatic fun getUsbManager(): UsbManager {
            // Needs init to have run first: with no Activity the cast of null to UsbManager
            // throws.
            return mActivity?.getSystemService(Context.USB_SERVICE) as UsbManager
        }

        /**
         * 接続中のUSBデバイスの情報を取得

         * @return UsbDevInfo の配列
         */
        @JvmStatic fun getDeviceList(): Array<Any> {
            val manager = mActivity?.getSystemService(Context.USB_SERVICE) as UsbManager
            val deviceList = manager.deviceList
            val lArray = java.util.ArrayList<Any>()
            mShowLogCallback?.invoke("[brg] B getDevList")
            for(dev in deviceList.values) {
                if ( ! manager.hasPermission(dev) ) {
                    mShowLogCallback?.invoke("[brg] reqPermission")
                    // A missing callback counts as a refusal, and the list built so far is
                    // returned at once, so devices after the refused one are never scanned.
                    if (!(mRequstPermissionCallback?.invoke(dev) ?: false)) {
                        return lArray.toTypedArray()
                    }
                }

                val cntIF = dev.interfaceCount
                val lUsbDevInfo = UsbDevInfo()
                // The entry is added before interface 0 is checked, so a device with no interfaces
                // still appears, with classId and endpoint addresses left at 0.
                lArray.add(lUsbDevInfo)
                lUsbDevInfo.productId = dev.productId
                lUsbDevInfo.serialNumber = dev.serialNumber ?: ""
                lUsbDevInfo.vendorId = dev.vendorId
                lUsbDevInfo.productName = dev.productName?:""
                if ( cntIF < 1 ) {
                    continue
                }
                val inf = dev.getInterface(0)
                LogD("getDeviceList: inf.alternateSetting=" + inf.alternateSetting)
                lUsbDevInfo.classId = inf.interfaceClass
                LogD("inf.classID " + inf.interfaceClass)

                val cntEp = inf.endpointCount
                // Each OUT endpoint of any type becomes epOut, and IN endpoints are split by type
                // into bulk and interrupt; other IN types are ignored and a later endpoint of the
                // same kind overwrites an earlier one.
                for (i in 0..(cntEp - 1)) {
                    val ep = inf.getEndpoint(i)
                    when (ep.direction) {
                        android.hardware.usb.UsbConstants.USB_DIR_OUT -> { // 0x00
                            lUsbDevInfo.epOut = ep?.address?:0
                            mEpOut = ep
                        }
                        android.hardware.usb.UsbConstants.USB_DIR_IN -> { // 0x80
                            when (ep.type) {
                                android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK -> { // 0x02
                                    lUsbDevInfo.epIn = ep?.address?:0
                                    mEpIn = ep
                                }
                                android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_INT -> { // 0x03
                                    lUsbDevInfo.epInIntr = ep?.address?:0
                                    mEpInIntr = ep
                                }
                            }
                        }
                    }
                }
                // Only devices that reach this point are stored, so after the loop open() uses the
                // last scanned device with at least one interface.
                mUsbDevice = dev
                mUsbDevInfo = lUsbDevInfo
            }
            mShowLogCallback?.invoke("[brg] E getDevList")
            return lArray.toTypedArray()
        }

        /**
         * USBデバイスをオープン
         */
        @JvmStatic fun open() : Boolean {
            LogD("b open")
            val usbMgr = getUsbManager()
            val connection = usbMgr.openDevice(mUsbDevice)
            val intf = mUsbDevice?.getInterface(0)
            // Passing true asks Android to detach any kernel driver from the interface so this
            // connection can use it.
            connection.claimInterface(intf, true)
            mUsbDeviceConnection = connection
            mReqIn = UsbRequest()
            mReqOut = UsbRequest()
            mReqInIntr = UsbRequest()
            mReqIn.initialize(mUsbDeviceConnection, mEpIn)
            mReqOut.initialize(mUsbDeviceConnection, mEpOut)
            mReqInIntr.initialize(mUsbDeviceConnection, mEpInIntr)
            // One rendezvous channel is registered per request, and the error handler is set
            // before start, because the receiver thread calls mErrHandler, which is lateinit, on
            // its first idle timeout.
            mUsbMultiReceiver = UsbMultiReceiver(mUsbDeviceConnection!!)
            mUsbMultiReceiver?.regist(mReqIn)
            mUsbMultiReceiver?.regist(mReqOut)
            mUsbMultiReceiver?.regist(mReqInIntr)
            mIsConnectionStatus = true
            mUsbMultiReceiver?.addErrHandler{ status : Boolean ->
                mIsConnectionStatus = status;
                0
            }
            mUsbMultiReceiver?.start()
            // Gives the receiver thread time to begin before native code starts transfers; the
            // method returns true on every path.
            Thread.sleep(200)
            LogD("e open")
            return true
        }

        /**
         * USBデバイスをクローズ

         */
        @JvmStatic fun close(): Boolean {
            LogD("b close")
            if (mUsbDeviceConnection != null) {
                // Stops and joins the receiver thread first, so no requestWait is in progress
                // while requests and the connection are being torn down.
                mUsbMultiReceiver?.stop()
                mIsConnectionStatus = false
                // trySend on a rendezvous channel succeeds only if a caller is already suspended
                // in wait, so this releases any send, recv or polling thread blocked there.
                mUsbMultiReceiver?.mUsbRequestMap?.forEach { _, ch ->
                    ch.trySend(null)
                }
                mUsbMultiReceiver?.unregistAll()
                mReqIn.cancel()
                mReqIn.close()
                mReqOut.cancel()
                mReqOut.close()
                mReqInIntr.cancel()
                mReqInIntr.close()
                mUsbDeviceConnection?.close()
                mUsbDeviceConnection = null
            }
            LogD("e close")
            return true
        }
        @JvmStatic fun getEpStatus(): Boolean {
            val buf = ByteArray(2)
            val ret = try {
                // USB_DIR_IN | USB_TYPE_STANDARD | エンドポイント宛
                val requestType = 130
                LogI("getEpStatus: try " + requestType)
                // Request 0 with these values is the USB standard GET_STATUS for endpoint 0, which
                // reads 2 status bytes; a missing connection yields -2, and any non-negative
                // result means the device answered.
                mUsbDeviceConnection?.controlTransfer(requestType, 0, 0, 0, buf, 2, 1000)?:-2
            } catch (e : TimeoutException) {
                LogE("getEpStatus: timeout")
                -1
            }
            LogI("getEpStatus: " + buf[0] + " " + buf[1] + " ret=" + ret)
            return ret >= 0
        }
        /**
         * USBを介しデータ送信

         * @param : buffer        送信データ
         * @param : bufferLength  送信バイト数
         * @return 送信バイト数(0なら失敗)
         */
        @JvmStatic fun send (buffer: ByteArray, bufferLength: Int): Int {
            LogD("b send")

            if ( ! mIsConnectionStatus ) {
                LogD("mIsConnectionStatus is false")
                return 0
            }
            try {
                LogD("- send queue")
                // Only the first bufferLength bytes are queued, so a 64-byte buffer with
                // bufferLength 12 sends 12 bytes.
                mReqOut.queue(ByteBuffer.wrap(buffer.copyOfRange(0, bufferLength)))
            } catch (e : IllegalStateException) {
                LogE("############# exception: send #############")
                return 0
            }

            LogD("- send wait from receiver")
            // Returns when the receiver delivers this request's completion, or when a null is
            // pushed to wake the caller after the connection drops.
            mUsbMultiReceiver?.wait(mReqOut)

            if ( isLoggableD() ) {
                val len = minOf(16, bufferLength)
                var str = ""
                for(i in 0..(len-1)){
                    str += String.format("%02X,", buffer[i])
                }
                LogD("e send: str=" + str )
            }

            // Reports the requested length, not a count read back from the completed transfer.
            return bufferLength
        }

        /**
         * USBを介しの受信

         * @param : byteAry  受信バッファ
         * @return 受信バイト数
         */
        @JvmStatic fun recv(byteAry: ByteArray):Int {
            var byteBuffer : ByteBuffer? = null
            var lSize = 0
            LogD("b recv: bufferLength=" + byteAry.size )
            // Loops only while connected, so a dropped connection makes the method return 0, or
            // the last size seen.
            while(mIsConnectionStatus){
                try {
                    LogD("- recv queue")
                    byteBuffer = ByteBuffer.wrap(byteAry)
                    mReqIn.queue(byteBuffer)
                    LogD("- recv wait from receiver")
                    mUsbMultiReceiver?.wait(mReqIn)
                } catch (e : IllegalStateException) {
                    LogE("############# exception: recv #############")
                    break
                }
                // After completion the buffer position is the number of bytes the device wrote, so
                // a 512-byte array receiving a 24-byte packet gives lSize 24.
                lSize = byteBuffer!!.position()
                if ( lSize == 0 ) {
                    // 受信データが無いので再試行する
                    LogD("- recv retry")
                    Thread.sleep(100)
                } else if ( lSize < 0) {
                    LogE("- recv size<0")
                    // Cancels the request and goes round the loop again, which queues the same
                    // buffer anew.
                    mReqIn.cancel()
                } else {
                    break
                }
            }
            if ( isLoggableD() ) {
                val len = minOf(16, lSize)
                var str = ""
                for(i in 0..(len-1)){
                    str += String.format("%02X,", byteAry[i])
                }
                LogD("e recv: size="+lSize+" str=" + str )
            }
            return lSize
        }
        @JvmStatic fun startInterruptTransfer(bufferLength: Int) : Int {
            LogD("b startInterruptTransfer: bufferLength=" + bufferLength)
            mIntrEnable = true
            // Polling runs on its own thread; calling this twice starts two pollers that share
            // mReqInIntr.
            Thread(Runnable {
                pollingInterrupt(bufferLength)
            }).start()
            LogD("e startInterruptTransfer")
            return 0
        }
        @JvmStatic fun stopInterruptTransfer(): Int {
            LogD("b stopInterruptTransfer")
            // Only clears the flag; the polling thread sees it after its current interrupt
            // transfer completes.
            mIntrEnable = false
            LogD("e stopInterruptTransfer")
            return 0
        }

        private fun pollingInterrupt(bufferLength: Int) {
            LogD("b pollingInterrupt")
            var byteAry : ByteArray? = null
            var byteBuffer : ByteBuffer? = null
            while (true) {
                // While disconnected the loop sleeps in 100 ms steps and continues at the top, so
                // the mIntrEnable check below is not reached until the connection is back.
                if ( ! mIsConnectionStatus ) {
                    Thread.sleep(100)
                    continue
                }
                try {
                    // A new array is allocated for every transfer, so the previous buffer is never
                    // reused while a new request is queued.
                    byteAry = ByteArray(bufferLength);
                    byteBuffer = ByteBuffer.wrap(byteAry)
                    mReqInIntr.queue(byteBuffer)
                    mUsbMultiReceiver?.wait(mReqInIntr)
                } catch (e : IllegalStateException) {
                    // threadはexceptionを気にせず継続する
                }
                val lSize = byteBuffer!!.position()
                if ( lSize == 0 ) {
                    LogD("- pollingInterrupt: retry")
                } else {
                    LogD("- pollingInterrupt: size="+lSize)
                    if ( isLoggableD() ) {
                        val len = minOf(16, lSize)
                        var str = ""
                        for(i in 0..(len-1)){
                            str += String.format("%02X,", byteAry?.get(i))
                        }
                        LogD("pollingInterrupt: str=" + str )
                    }
                    // Native code receives only the filled bytes; the 500 ms pause spaces out
                    // successive interrupt callbacks.
                    callbackInterrupt(lSize, byteAry!!.copyOfRange(0,lSize))
                    Thread.sleep(500);
                }
                if ( ! mIntrEnable ){
                    LogD("e pollingInterrupt")
                    return
                }
            }
        }
        /*==================================
            UsbMultiReceiver
        ===================================*/
        class UsbMultiReceiver(private val mUsbDeviceConnection: UsbDeviceConnection) {
            private var mIsRunning = false
            private var mThread: Thread? = null
            private lateinit var mErrHandler: (status : Boolean) -> Int
            /**
             * Keys are request objects, so wait and the receiver thread find the channel by
             * identity of the request passed to regist.
             */
            @JvmField var mUsbRequestMap : MutableMap<UsbRequest,Channel<UsbRequest?>> = mutableMapOf()

            @Synchronized
            fun regist(usbRequest : UsbRequest) {
                mUsbRequestMap.put(usbRequest, Channel<UsbRequest?>())
            }

            @Synchronized
            fun unregistAll() {
                mUsbRequestMap.clear()
            }

            fun addErrHandler(cb: (status : Boolean)->Int) {
                mErrHandler = cb
            }

            fun wait(usbRequest : UsbRequest) {
                runBlocking {
                    // Suspends until the receiver thread sends this request or null; a request
                    // never passed to regist makes the !! throw.
                    mUsbRequestMap.get(usbRequest)!!.receive()
                }
            }

            @Synchronized
            fun stop() {
                LogD("b UsbMultiReceiver stop")
                mIsRunning = false
                // Holds the lock while joining, so start and regist from other threads wait until
                // the loop has finished its current pass.
                mThread?.join()
                mThread = null
                LogD("e UsbMultiReceiver stop")
            }

            @Synchronized
            fun start() {
                if (mIsRunning) return
                mIsRunning = true
                mThread = thread {
                    LogI("UsbMultiReceiver start")
                    while (mIsRunning) {
                        // 接続エラーしている場合は無限ブロックを避けるためダミーを入れる
                        if ( ! mIsConnectionStatus ) {
                            // While disconnected, every channel is offered a null each pass, so a
                            // caller that suspends in wait afterwards is released within about one
                            // pass.
                            mUsbRequestMap.forEach { _, ch ->
                                runBlocking {
                                    ch.trySend(null)
                                }
                            }
                        }
                        // 1/10秒のタイムアウトをかける
                        val req = try {
                            // A 100 ms timeout throws TimeoutException, which becomes null and is
                            // handled below like an unknown request.
                            mUsbDeviceConnection.requestWait(100)
                        } catch (e : TimeoutException) {
                            null
                        }
                        // 登録済みの要求なら待機側へ通知する
                        val valid = req?.let {mUsbRequestMap.contains(it)} ?: false
                        if(valid) {
                            runBlocking{
                                // send on a rendezvous channel blocks this thread until the
                                // matching wait receives it, so dispatch of further completions
                                // pauses meanwhile.
                                mUsbRequestMap.get(req!!)?.send(req)
                            }
                        } else {
                            if (req != null) {
                                LogE( "UsbMultiReceiver: req = " + req + " is not found.")
                            }
                            // Each idle timeout or unknown completion probes the device with
                            // GET_STATUS and passes the result to the error handler, which open
                            // wires to set or clear mIsConnectionStatus.
                            val conState = getEpStatus()
                            mErrHandler(conState)
                            LogE( "UsbMultiReceiver: conState = " + conState)
                            Thread.sleep(100)
                        }
                    }
                }
            }
        }
        /*==================================
            LOG wrapper
        ===================================*/
        // LOG_DEBUG が真なら Log.isLoggable を呼ばない
        private fun isLoggableV() = LOG_DEBUG || Log.isLoggable(LOG_TAG, android.util.Log.VERBOSE)

        /**
         * Each level checks its own threshold through Log.isLoggable for LOG_TAG, so logging can
         * be enabled per level without rebuilding.
         */
        private fun LogV(str: String?) {if (isLoggableV()) Log.v(LOG_TAG, str.toString())}

        private fun isLoggableD() = LOG_DEBUG || Log.isLoggable(LOG_TAG, android.util.Log.DEBUG)

        private fun LogD(str: String?) {if (isLoggableD()) Log.d(LOG_TAG, str.toString())}

        private fun isLoggableI() = LOG_DEBUG || Log.isLoggable(LOG_TAG, android.util.Log.INFO)

        private fun LogI(str: String?) {if (isLoggableI()) Log.i(LOG_TAG, str.toString())}

        private fun isLoggableW() = LOG_DEBUG || Log.isLoggable(LOG_TAG, android.util.Log.WARN)

        private fun LogW(str: String?) {if (isLoggableW()) Log.w(LOG_TAG, str.toString())}

        private fun isLoggableE() = LOG_DEBUG || Log.isLoggable(LOG_TAG, android.util.Log.ERROR)

        private fun LogE(str: String?) {if (isLoggableE()) Log.e(LOG_TAG, str.toString())}
    }

}
