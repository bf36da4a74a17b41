package com.velnenor.extmonitorapp.crsdk

/**
 * Held as a Long so it compares directly with Long property values.
 */
const val FORMAT_COLOR_TUNING_MEDIAN_VALUE = 0xC0L
