/*
 * Holds one live view property: its code, its enable flag, a type tag and an untyped value with
 * its size. The private static factory converts the raw Int and Short codes through each enum's
 * from(). After that, isGetEnableCurrentValue() tells callers whether the current value may be
 * read.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

class CrLiveViewProperty {
    var code: CrDevicePropertyCode = CrDevicePropertyCode.CrDeviceProperty_Undefined
    /**
     * Defaults to NotSupported, so a property built with no flag reports false from
     * isGetEnableCurrentValue().
     */
    var enableFlag: CrPropertyEnableFlag = CrPropertyEnableFlag.CrEnableValue_NotSupported

    var valueType: CrFrameInfoType = CrFrameInfoType.CrFrameInfoType_Unknown
    var valueSize: Int = 0      // value data size.
    var value: Any? = null  // value data. type information is contained in valueType.

    /**
     * True when the flag is True or DisplayOnly; every other flag gives false.
     */
    fun isGetEnableCurrentValue(): Boolean {
        return (enableFlag == CrPropertyEnableFlag.CrEnableValue_True) ||
                (enableFlag == CrPropertyEnableFlag.CrEnableValue_DisplayOnly)
    }

    companion object {
        /**
         * JvmStatic exposes this private factory as a static method on the class rather than only
         * on the companion.
         */
        @JvmStatic
        private fun createCrLiveViewProperty(
            code: Int,
            enableFlag: Short,
            valueType: Short,
            valueSize: Int,
            value: Any?
        ): CrLiveViewProperty {
            val element = CrLiveViewProperty()
            // The property code arrives as an Int, while the flag and type arrive as Shorts,
            // matching the factory parameters. A type code that does not match becomes
            // CrFrameInfoType_Unknown.
            element.code = CrDevicePropertyCode.from(code)
            element.enableFlag = CrPropertyEnableFlag.from(enableFlag)
            element.valueType = CrFrameInfoType.from(valueType)
            element.valueSize = valueSize
            element.value = value
            return element
        }
    }
}
