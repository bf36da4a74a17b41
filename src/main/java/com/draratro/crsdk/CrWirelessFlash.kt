/*
 * Wireless flash off and on, as Short codes 0x0000 and 0x0001.
 */
package com.draratro.crsdk

enum class CrWirelessFlash(val value: Short) {
    CrWirelessFlash_Off(0x0000),
    CrWirelessFlash_On(0x0001)
}
