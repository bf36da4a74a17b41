/*
 * Custom white balance execution-state codes 0 to 3, with 0 marking invalid.
 */
package com.draratro.crsdk

enum class CrPropertyCustomWBExecutionState(val value: Short) {
    CrPropertyCustomWBExecutionState_Invalid(0x0000),
    CrPropertyCustomWBExecutionState_Standby(0x0001),
    CrPropertyCustomWBExecutionState_Capturing(0x0002),
    CrPropertyCustomWBExecutionState_OperatingCamera(0x0003),
}
