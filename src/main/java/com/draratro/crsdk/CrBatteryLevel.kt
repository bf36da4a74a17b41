package com.draratro.crsdk

enum class CrBatteryLevel(val value: Long) {
  CrBatteryLevel_PreEndBattery             (0x00000001), //!< 1/8   before battery end
  CrBatteryLevel_1_4                       (0x00000002), //!< 1/4
  CrBatteryLevel_2_4                       (0x00000003), //!< 2/4
  CrBatteryLevel_3_4                       (0x00000004), //!< 3/4
  CrBatteryLevel_4_4                       (0x00000005), //!< 4/4
  CrBatteryLevel_1_3                       (0x00000006), //!< 1/3
  CrBatteryLevel_2_3                       (0x00000007), //!< 2/3
  CrBatteryLevel_3_3                       (0x00000008), //!< 3/3
  /**
   * Bit 0x00010000 marks external power. The low bits repeat the battery-only level, e.g.
   * 0x00010002 is power supply plus 1/4 (0x0002).
   */
  CrBatteryLevel_USBPowerSupply            (0x00010000), //!< External power supply
  CrBatteryLevel_PreEnd_PowerSupply        (0x00010001), //!< External power supply, 1/8   before battery end
  CrBatteryLevel_1_4_PowerSupply           (0x00010002), //!< External power supply, 1/4
  CrBatteryLevel_2_4_PowerSupply           (0x00010003), //!< External power supply, 2/4
  CrBatteryLevel_3_4_PowerSupply           (0x00010004), //!< External power supply, 3/4
  CrBatteryLevel_4_4_PowerSupply           (0x00010005), //!< External power supply, 4/4
  /**
   * 0xFFFFFFFD is above Int.MAX_VALUE, which is why this enum stores Long.
   */
  CrBatteryLevel_Fake                      (0xFFFFFFFD)  //!< Dummy value
}
