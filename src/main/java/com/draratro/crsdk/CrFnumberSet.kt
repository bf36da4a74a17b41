/*
 * Two special Int codes for an f-number, Unknown and Nothing.
 */
package com.draratro.crsdk

enum class CrFnumberSet(val value: Int) {
    CrFnumber_Unknown(0xFFFE),
    CrFnumber_Nothing(0xFFFF)
}
