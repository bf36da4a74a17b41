/*
 * Live view image quality codes: low 0, high 1.
 */
package com.draratro.crsdk

enum class CrPropertyLiveViewImageQuality(val value: Short) {
    CrPropertyLiveViewImageQuality_Low(0x0000),
    CrPropertyLiveViewImageQuality_High(0x0001),
}
