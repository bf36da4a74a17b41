package com.draratro.crsdk

/**
 * These methods have no default bodies, so adding one forces every implementer to change.
 */
interface IDeviceCallback {
    /**
     * Detect camera connected.
     * @param version Connected camera version.
     */
    fun OnConnected(version: DeviceConnectionVersion)

    /**
     * Detect camera disconnected.
     * @param error Error status.
     */
    fun OnDisconnected(error: Int)

    /**
     * Detect camera property changed.
     */
    fun OnPropertyChanged()

    /**
     * Detect camera property changed for Live View.
     */
    fun OnLvPropertyChanged()

    /**
     * Detect camera completed to download image file.
     * @param filename Downloaded file name.
     */
    fun OnCompleteDownload(filename: String)

    /**
     * Detect camera notified warning.
     * @param warning Warning No.
     */
    fun OnWarning(warning: Int)

    /**
     * Detect camera notified error.
     * @param error Error No.
     */
    fun OnError(error: Int)
}
