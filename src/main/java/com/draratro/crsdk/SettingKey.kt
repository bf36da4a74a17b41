/*
 * Setting keys by Int code; from returns EnableLiveView for any unknown code, so 5 and 0 resolve
 * alike.
 */
package com.draratro.crsdk

//
// enum class Definitions
//
enum class SettingKey (val value: Int) {
    Setting_Key_EnableLiveView      (0x0000),

    ;

    companion object {
        @JvmStatic
        fun from(value: Int): SettingKey {
            return values().find { it.value == value } ?: Setting_Key_EnableLiveView
        }
    }
}
