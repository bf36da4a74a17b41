/*
 * Connection protocol versions by Int code; from maps a code back, sending any unlisted number,
 * such as 200, to UNKNOWN.
 */
package com.draratro.crsdk

enum class DeviceConnectionVersion(val value: Int) {
    DEVICE_CONNECTION_VERSION_UNKNOWN(0),
    DEVICE_CONNECTION_VERSION_RCP3(300);

    companion object {
        @JvmStatic
        fun from(value: Int): DeviceConnectionVersion = values().find { it.value == value } ?: DEVICE_CONNECTION_VERSION_UNKNOWN
    }
}
