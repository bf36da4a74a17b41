/*
 * Cancel-media-format switch stored as Int codes 0 (disable) and 1 (enable).
 */
package com.draratro.crsdk

enum class CrCancelMediaFormat(val value: Int) {
  CrCancelMediaFormat_Disable(0x0000), //!< Disable
  CrCancelMediaFormat_Enable(0x0001), //!< Enable
}
