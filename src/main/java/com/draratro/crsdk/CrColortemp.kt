/*
 * Colour temperature bounds 0 and 65535 kept as enum entries with Int values.
 */
package com.draratro.crsdk

enum class CrColortemp(val value: Int) {
  CrColortemp_Min(0),
  CrColortemp_Max(65535),
}
