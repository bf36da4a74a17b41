/*
 * Short lock indicator codes: Unknown 0x0000, Unlocked 0x0001, Locked 0x0002.
 */
package com.draratro.crsdk

enum class CrLockIndicator(val value: Short) {
    CrLockIndicator_Unknown(0x0000),
    CrLockIndicator_Unlocked(0x0001),
    CrLockIndicator_Locked(0x0002)
}
