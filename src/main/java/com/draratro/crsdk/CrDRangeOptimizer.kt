package com.draratro.crsdk

/**
 * The high nibble groups the mode: 0x00 off/on, 0x10 Plus, 0x20 Auto, 0x30 HDR. The low nibble
 * picks the level, e.g. 0x0013 is Plus level 3.
 */
enum class CrDRangeOptimizer (val value: Short){
  CrDRangeOptimizer_Off              (0x0000), //!< D-Range Optimizer Off
  CrDRangeOptimizer_On               (0x0001), //!< D-Range Optimizer On
  CrDRangeOptimizer_Plus             (0x0010), //!< D-Range Optimizer Plus
  CrDRangeOptimizer_Plus_Manual_1    (0x0011), //!< D-Range Optimizer Plus Level 1
  CrDRangeOptimizer_Plus_Manual_2    (0x0012), //!< D-Range Optimizer Plus Level 2
  CrDRangeOptimizer_Plus_Manual_3    (0x0013), //!< D-Range Optimizer Plus Level 3
  CrDRangeOptimizer_Plus_Manual_4    (0x0014), //!< D-Range Optimizer Plus Level 4
  CrDRangeOptimizer_Plus_Manual_5    (0x0015), //!< D-Range Optimizer Plus Level 5
  CrDRangeOptimizer_Auto             (0x0020), //!< D-Range Optimizer Auto
  CrDRangeOptimizer_HDR_Auto         (0x0030), //!< HDR Auto
  CrDRangeOptimizer_HDR_10Ev         (0x0031),
  CrDRangeOptimizer_HDR_20Ev         (0x0032),
  CrDRangeOptimizer_HDR_30Ev         (0x0033),
  CrDRangeOptimizer_HDR_40Ev         (0x0034),
  CrDRangeOptimizer_HDR_50Ev         (0x0035),
  CrDRangeOptimizer_HDR_60Ev         (0x0036),
}
