/*
 * Button state codes for custom white balance capture: up 0, down 1.
 */
package com.draratro.crsdk

enum class CrPropertyCustomWBCaptureButton(val value: Short) {
    CrPropertyCustomWBCapture_Up(0x0000),
    CrPropertyCustomWBCapture_Down(0x0001),
}
