/*
 * Step values: 0xFFFF.toShort() wraps to -1, which pairs with +1.
 */
package com.draratro.crsdk

enum class CrPropValueSet(val value: Short) {
    CrPropValueMinus1(0xFFFF.toShort()),
    CrPropValuePlus1(0x0001),
}
