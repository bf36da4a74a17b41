/*
 * Disable and enable codes 0 and 1 for custom white balance operation.
 */
package com.draratro.crsdk

enum class CrPropertyCustomWBOperation(val value: Short) {
    CrPropertyCustomWBOperation_Disable(0x0000),
    CrPropertyCustomWBOperation_Enable(0x0001),
}
