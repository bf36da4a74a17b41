/*
 * Holds a mutable snapshot of camera state and exposure, white-balance and color settings.
 */
package com.velnenor.extmonitorapp.crsdk

import com.velnenor.extmonitorapp.crsdk.CameraDevice.CAMERA_RECORDING_STATE
import com.velnenor.extmonitorapp.crsdk.CameraDevice.CAMERA_STILL_IMAGE_STORE_DESTINATION
import com.velnenor.extmonitorapp.crsdk.CameraDevice.CAMERA_WB_STATE
import com.velnenor.extmonitorapp.crsdk.CameraDevice.PROPERTY_ENABLE_FLAG

/**
 * Enum fields default to UNKNOWN, and the strings and exposureEnable default to null, so an
 * instance can be built with any subset of values.
 */
data class CameraStatusData(
    var recordingState: CAMERA_RECORDING_STATE = CAMERA_RECORDING_STATE.UNKNOWN,
    var isoSensitivity: String? = null,
    var shutterSpeed: String? = null,
    var fNumber: String? = null,
    var exposureBiasCompensation: String? = null,
    var whiteBalance: CAMERA_WB_STATE = CAMERA_WB_STATE.UNKNOWN,
    var colorTemp: String? = null,
    var colorTuningAB: String? = null,
    var colorTuningGM: String? = null,
    var stillImageStoreDestination: CAMERA_STILL_IMAGE_STORE_DESTINATION = CAMERA_STILL_IMAGE_STORE_DESTINATION.UNKNOWN,
    var exposureEnable: PROPERTY_ENABLE_FLAG? = null
)
