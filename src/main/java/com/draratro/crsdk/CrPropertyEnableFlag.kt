/*
 * Enable-flag codes decoded by from(), which scans values() and returns Unknown for any unmatched
 * Short. NotSupported holds -1 because 0xFFFF.toShort() wraps. Example: from(7) gives Unknown.
 */
package com.draratro.crsdk

enum class CrPropertyEnableFlag(val value: Short) {
    CrEnableValue_NotSupported(0xFFFF.toShort()), // 未対応
    CrEnableValue_False(0x0000), // 設定不可
    CrEnableValue_True(0x0001), // 設定可能
    CrEnableValue_DisplayOnly(0x0002), // 表示のみ
    CrEnableValue_SetOnly(0x0003), // 設定のみ

    // SDKに定義が無い場合のダミー定義
    CrEnableValue_Unknown(0x0004),
    ;

    companion object {
        @JvmStatic
        fun from(value: Short) = values().find { it.value == value } ?: CrEnableValue_Unknown
    }
}
