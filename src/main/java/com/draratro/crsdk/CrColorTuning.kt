/*
 * Colour tuning bounds 0 and 255 kept as enum entries with Int values.
 */
package com.draratro.crsdk

enum class CrColorTuning(val value: Int) {
  CrColorTuning_Min(0),
  CrColorTuning_Max(255)
}
