/*
 * Aspect ratio choices, each tied to a Short code from 1 to 4.
 */
package com.draratro.crsdk

enum class CrAspectRatioIndex(val value: Short) {
  CrAspectRatio_3_2(1), //!< 3:2
  CrAspectRatio_16_9(2), //!< 16:9
  CrAspectRatio_4_3(3), //!< 4:3
  CrAspectRatio_1_1(4), //!< 1:1
}
