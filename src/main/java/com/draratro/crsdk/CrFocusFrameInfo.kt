/*
 * Holds one focus frame: its type, state and priority, an x and y position kept as numerator over
 * denominator, and a width and height. Instances come from the private static factory, which turns
 * the raw Short type and state codes into enums through from() and copies every other value as
 * given.
 */
package com.draratro.crsdk

import kotlin.jvm.JvmStatic

class CrFocusFrameInfo {
    var type: CrFocusFrameType = CrFocusFrameType.CrFocusFrameType_Unknown
    var state: CrFocusFrameState = CrFocusFrameState.CrFocusFrameState_Unknown
    var priority: Short = 0

    var xNumerator = 0 // float value numerator; value = xNumerator / xDenominator
    var xDenominator = 0 // float value denominator; value = xNumerator / xDenominator
    /**
     * Uses the same numerator-over-denominator form as x. For example, 1 over 4 gives 0.25.
     */
    var yNumerator = 0
    var yDenominator = 0

    var width = 0
    var height = 0

    companion object {
        /**
         * JvmStatic places the factory as a static method on CrFocusFrameInfo itself, not only on
         * the companion.
         */
        @JvmStatic
        private fun createCrFocusFrameInfo(
            type: Short,
            state: Short,
            priority: Short,
            xNumerator: Int,
            xDenominator: Int,
            yNumerator: Int,
            yDenominator: Int,
            width: Int,
            height: Int
        ): CrFocusFrameInfo {
            val element = CrFocusFrameInfo()
            // Codes from() does not recognise fall back to Unknown instead of throwing. Both frame
            // enums hold only the Unknown constant, so every code currently ends up as Unknown.
            element.type = CrFocusFrameType.from(type)
            element.state = CrFocusFrameState.from(state)
            element.priority = priority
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
