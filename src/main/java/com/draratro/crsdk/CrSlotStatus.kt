/*
 * Card slot states, each tied to the Short code held in value.
 */
package com.draratro.crsdk

//
// enum class Definitions
//

enum class CrSlotStatus (val value: Short) {
    CrSlotStatus_OK                    (0),
    CrSlotStatus_NoCard                (1),
    CrSlotStatus_CardError             (2),
    CrSlotStatus_RecognizingOrLockedError (3),
}
