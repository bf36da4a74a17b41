/*
 * Holds a magnifier position as x and y fractions plus a width and height. The private static
 * factory copies each Int as given, with no check on the denominators.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

class CrMagPosInfo {
    var xNumerator = 0 // float value numerator; value = xNumerator / xDenominator
    var xDenominator = 0 // float value denominator; value = xNumerator / xDenominator
    /**
     * Uses the same numerator-over-denominator form as x. For example, 1 over 2 gives 0.5.
     */
    var yNumerator = 0
    var yDenominator = 0

    var width = 0
    var height = 0

    companion object {
        @JvmStatic
        private fun createCrMagPosInfo(
            xNumerator: Int,
            xDenominator: Int,
            yNumerator: Int,
            yDenominator: Int,
            width: Int,
            height: Int
        ): CrMagPosInfo {
            // These fields match CrFocusFrameInfo's position and size fields one for one, without
            // its type, state or priority.
            val element = CrMagPosInfo()
            element.xNumerator = xNumerator
            element.xDenominator = xDenominator
            element.yNumerator = yNumerator
            element.yDenominator = yDenominator
            element.width = width
            element.height = height
            return element
        }
    }
}
