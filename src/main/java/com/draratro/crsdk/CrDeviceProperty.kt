/*
 * Holds one camera property: its code, data type, current value or UTF-16 string, the arrays of
 * candidate values, and two flags that decide whether the current value may be read or set. The
 * companion turns raw primitives into instances by converting codes and flags through each enum's
 * from(). It also builds two fixed dummy lists of the same nine properties, one with not-recording
 * values and one with recording values. Instances are plain mutable holders with no validation, so
 * consistency between sizes and arrays is up to whoever fills them.
 */
package com.draratro.crsdk

import java.util.ArrayList

class CrDeviceProperty {
  companion object{
    /**
     * Raw currentValue for the RecordingState dummy: 0 in the not-recording list, 1 in the
     * recording list.
     */
    private const val NOT_RECORDING_STATE: Long                             = 0x00000000    // 0x00000000
    private const val RECORDING_STATE: Long                                 = 0x00000001    // 0x00000001

    /**
     * Raw values used only by the not-recording dummy list; they are stored unchanged as
     * currentValue.
     */
    private const val ISO_SENSITIVITY_40: Long                              = 0x10000028    // 0x10000028
    private const val SHUTTER_SPEED_1_8: Long                               = 0x00010008    // 0x00010008
    private const val F_NUMBER_decimal1_8: Long                             = 0x000000B4    // 0x000000B4

    private const val EXPOSURE_BIAS_COVALUE_0: Long                         = 0x00000000    // 0 ev
    private const val WHITE_BALANCE_AUTO: Long                              = 0x00000000    // Auto White Balance
    private const val COLOR_TEMP_HIDE: Long                                 = 0x00000000    // 0 K (Hidden)
    private const val COLOR_TUNING_AB_HIDE: Long                            = 0x000000C0    // B0  (Hidden)
    private const val COLOR_TUNING_GM_HIDE: Long                            = 0x000000C0    // M0  (Hidden)

    /**
     * Raw values used only by the recording dummy list, again stored unchanged as currentValue.
     */
    private const val ISO_SENSITIVITY_409600: Long                          = 0x10064000    // 409600
    private const val SHUTTER_SPEED_1_32000: Long                           = 0x00017D00    // 1/32000
    private const val F_NUMBER_22: Long                                     = 0x00000898    // F22

    private const val EXPOSURE_BIAS_COVALUE_5: Long                         = 0x00001388    // +5.0 ev
    private const val WHITE_BALANCE_CUSTOM3: Long                           = 0x00000103    // Custom3
    private const val COLOR_TEMP_9900K: Long                                = 0x000026AC    // 9900 K
    private const val COLOR_TUNING_AB_A6_5: Long                            = 0x000000DA    // A6.5
    private const val COLOR_TUNING_GM_G6_7: Long                            = 0x000000DB    // G6.7

    /**
     * Converts code, valueType, enableFlag and variableFlag through their enums' from() lookups.
     * The remaining fields are assigned directly, so the arrays passed in are shared by reference,
     * not copied.
     */
    @JvmStatic
    private fun createCrDeviceProperty(
      code: Int,
      valueType: Int,
      currentValue: Long,
      currentStr: ShortArray?,
      valuesSize: Int,
      values: ByteArray?,
      getSetValuesSize: Int,
      getSetValues: ByteArray?,
      enableFlag: Short,
      variableFlag: Short
      ):CrDeviceProperty{
      val property:CrDeviceProperty = CrDeviceProperty();
      property.code               = CrDevicePropertyCode.from(code);
      property.valueType          = CrDataType.from(valueType);

      property.currentValue       = currentValue;
      property.currentStr         = currentStr;

      property.valuesSize         = valuesSize;
      property.values             = values;
      property.getSetValuesSize   = getSetValuesSize;
      property.getSetValues       = getSetValues;

      property.enableFlag         = CrPropertyEnableFlag.from(enableFlag);
      property.variableFlag       = CrPropertyVariableFlag.from(variableFlag);

      return property
    }

    /**
     * Builds a stand-alone property with type Undefined, no string or arrays, sizes 0, enableFlag
     * True and variableFlag Invalid. Both enable checks therefore return true for it. For example,
     * (RecordingState code, 1) yields currentValue 1.
     */
    fun createCrDevicePropertyDummy(
      code: Int,
      currentValue: Long
    ): CrDeviceProperty {
      return createCrDeviceProperty(
        code,
        CrDataType.CrDataType_Undefined.value,
        currentValue,
        null,
        0,
        null,
        0,
        null,
        CrPropertyEnableFlag.CrEnableValue_True.value,
        CrPropertyVariableFlag.CrEnableValue_Invalid.value
      );
    }

    //!\~English Create a CrDeviceProperty list for camera not recording dummy.
    //!\~Japanese 未撮影時のカメラ用CrDevicePropertyリストを作成
    //!\return A list of CrDevicePropertys.
    fun createCrDevicePropertyDummyNotRecording(): ArrayList<CrDeviceProperty> {
      // Returns a new list on each call with nine entries in a fixed order, RecordingState first,
      // then ISO, shutter, F-number, exposure bias, white balance, colour temperature and the two
      // colour tuning axes.
      return arrayListOf(
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_RecordingState.value, NOT_RECORDING_STATE),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_IsoSensitivity.value, ISO_SENSITIVITY_40),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ShutterSpeed.value, SHUTTER_SPEED_1_8),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_FNumber.value, F_NUMBER_decimal1_8),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ExposureBiasCompensation.value, EXPOSURE_BIAS_COVALUE_0),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_WhiteBalance.value, WHITE_BALANCE_AUTO),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_Colortemp.value, COLOR_TEMP_HIDE),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ColorTuningAB.value, COLOR_TUNING_AB_HIDE),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ColorTuningGM.value, COLOR_TUNING_GM_HIDE),
      )
    }

    //!\~English Create a CrDeviceProperty list for camera recording dummy.
    //!\~Japanese カメラ撮影中用CrDevicePropertyリストを作成
    //!\return A list of CrDevicePropertys.
    fun createCrDevicePropertyDummyRecording(): ArrayList<CrDeviceProperty> {
      // Same nine codes in the same order as the not-recording list, differing only in
      // currentValue.
      return arrayListOf(
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_RecordingState.value, RECORDING_STATE),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_IsoSensitivity.value, ISO_SENSITIVITY_409600),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ShutterSpeed.value, SHUTTER_SPEED_1_32000),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_FNumber.value, F_NUMBER_22),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ExposureBiasCompensation.value, EXPOSURE_BIAS_COVALUE_5),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_WhiteBalance.value, WHITE_BALANCE_CUSTOM3),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_Colortemp.value, COLOR_TEMP_9900K),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ColorTuningAB.value, COLOR_TUNING_AB_A6_5),
        createCrDevicePropertyDummy(CrDevicePropertyCode.CrDeviceProperty_ColorTuningGM.value, COLOR_TUNING_GM_G6_7),
      )
    }
  }
  /**
   * Defaults for a bare constructor: Undefined code and type, no arrays, and the NotSupported
   * enable flag. With that flag, both enable checks return false until the flag is set.
   */
  var code:           CrDevicePropertyCode      = CrDevicePropertyCode.CrDeviceProperty_Undefined;     //!< Property code
  var valueType:      CrDataType                = CrDataType.CrDataType_Undefined;                     //!< \link #CrDataType CrDataType\endlink

  /**
   * Raw numeric value whose meaning depends on code and valueType; dummies store the companion
   * constants here.
   */
  var currentValue:    Long                     = 0
  var currentStr:      ShortArray?              = null                     //!< Current value (UTF-16)
  /**
   * Sizes are kept apart from their arrays and are never checked against them in this class.
   */
  var valuesSize:      Int                      = 0                        //!< Size of the arrayable values(values).
  var values:          ByteArray?               = null                     //!< Array of values whose type depending on \link CrDataType \endlink .
  var getSetValuesSize:Int                      = 0                        //!< Size of the arrayable values for set.
  var getSetValues:    ByteArray?               = null                     //!< Array of values for set whose type depending on \link CrDataType \endlink .
  var enableFlag:      CrPropertyEnableFlag     = CrPropertyEnableFlag.CrEnableValue_NotSupported                //!< Flag of property enable value. \link #CrPropertyEnableFlag CrPropertyEnableFlag \endlink
  var variableFlag:    CrPropertyVariableFlag   = CrPropertyVariableFlag.CrEnableValue_Invalid                   //!< Flag of property variable value. \link #CrPropertyVariableFlag CrPropertyVariableFlag \endlink

  /**
   * True only when enableFlag is True or DisplayOnly, so a SetOnly property reports false.
   */
  fun isGetEnableCurrentValue(): Boolean {
    return enableFlag == CrPropertyEnableFlag.CrEnableValue_True || enableFlag == CrPropertyEnableFlag.CrEnableValue_DisplayOnly
  }

  /**
   * Exposed as a property rather than a function. It is true for True or SetOnly, so a DisplayOnly
   * property can be read but reports false here.
   */
  val isSetEnableCurrentValue: Boolean get() {
    return enableFlag == CrPropertyEnableFlag.CrEnableValue_True || enableFlag == CrPropertyEnableFlag.CrEnableValue_SetOnly
  }
}
