/*
 * Int codes for media format: 0 for Disable, 1 for Enable.
 */
package com.draratro.crsdk

enum class CrMediaFormat(val value: Int) {
    CrMediaFormat_Disable(0),
    CrMediaFormat_Enable(1)
}
