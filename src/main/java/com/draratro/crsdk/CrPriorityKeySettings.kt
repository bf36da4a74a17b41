/*
 * Maps two priority-key choices to the Short codes 1 and 2.
 */
package com.draratro.crsdk

enum class CrPriorityKeySettings(val value: Short) {
    CrPriorityKey_CameraPosition(0x0001),
    CrPriorityKey_PCRemote(0x0002),
}
