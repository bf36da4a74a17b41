package com.velnenor.extmonitorapp.crsdk

import com.draratro.crsdk.CrPropertyEnableFlag

/**
 * A class which holds a Long property entry and the enable flag.
 */
data class PropertyValueEntryLongEnable(
        var writable: Boolean = false,
        var current: Long = 0,
        var possible: LongArray = longArrayOf(),
        var enableFlag: CrPropertyEnableFlag = CrPropertyEnableFlag.CrEnableValue_Unknown)
