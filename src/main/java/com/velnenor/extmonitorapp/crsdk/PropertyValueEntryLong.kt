package com.velnenor.extmonitorapp.crsdk

/**
 * A class which holds a Long property entry.
 */
data class PropertyValueEntryLong(
        var writable: Boolean = false,
        var current: Long = 0,
        var possible: LongArray = longArrayOf())
