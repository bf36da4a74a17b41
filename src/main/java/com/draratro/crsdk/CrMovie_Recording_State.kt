/*
 * Short codes for movie recording state: not recording 0x0000, recording, and recording failed.
 */
package com.draratro.crsdk

enum class CrMovie_Recording_State(val value: Short) {
    CrMovie_Recording_State_Not_Recording(0x0000),
    CrMovie_Recording_State_Recording(0x0001),
    CrMovie_Recording_State_Recording_Failed(0x0002)
}
