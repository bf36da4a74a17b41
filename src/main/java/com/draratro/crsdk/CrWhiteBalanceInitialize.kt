/*
 * One white-balance initialize flag, whose only constant carries Short 0x01.
 */
package com.draratro.crsdk

enum class CrWhiteBalanceInitialize(val value: Short) {
    CrWhiteBalance_Initialized(0x01)
}
