/*
 * Parameter codes for the Short argument of sendCommand, with a lookup that tolerates unknown raw
 * values.
 */
package com.draratro.crsdk

enum class CrCommandParam(val value: Short) {
  CrCommandParam_Up          (0x0000),
  CrCommandParam_Down        (0x0001),
  CrCommandParam_Unknown     (0x0002);

  companion object {
      /**
       * Searches the entries linearly and falls back to CrCommandParam_Unknown for any unmatched
       * short. For example, 5 maps to Unknown, and so does 2, its own code.
       */
      @JvmStatic
      fun from(value: Short): CrCommandParam = CrCommandParam.values().firstOrNull {it.value == value} ?: CrCommandParam_Unknown
  }
}
