/*
 * Variable-flag codes decoded by from(), which returns the entry whose value matches and Unknown
 * for anything else. Example: from(5) gives Unknown.
 */
package com.draratro.crsdk

enum class CrPropertyVariableFlag(val value: Short) {
    CrEnableValue_Invalid(0x0000), // 無効
    CrEnableValue_Invariable(0x0001), // variable変更なし
    CrEnableValue_Variable(0x0002), // variable変更あり

    // SDKに定義が無い場合のダミー定義
    CrEnableValue_Unknown(0x0003),
    ;

    companion object {
        @JvmStatic
        fun from(value: Short) = values().find { it.value == value } ?: CrEnableValue_Unknown
    }
}
