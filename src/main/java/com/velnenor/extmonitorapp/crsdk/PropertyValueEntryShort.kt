package com.velnenor.extmonitorapp.crsdk

/**
 * A class which holds a Short property entry.
 */
data class PropertyValueEntryShort(
        var writable: Boolean = false,
        var current: Short = 0,
        var possible: ShortArray = shortArrayOf())
