/*
 * Holds an integer property's writability, current value and allowed values.
 */
package com.velnenor.extmonitorapp.crsdk

data class PropertyValueEntryInt(var writable: Boolean = false, var current: Int = 0, var possible: IntArray = IntArray(0))
