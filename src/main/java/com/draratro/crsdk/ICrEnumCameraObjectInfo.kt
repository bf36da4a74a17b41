/*
 * Wraps a list of camera descriptions together with a separate count, which is set by the factory
 * and not derived from the list size. The dummy factory always yields a count of 1 with one sample
 * entry.
 */
package com.draratro.crsdk

import java.util.ArrayList

class ICrEnumCameraObjectInfo {

    var count: Int = 0
        private set
    private var cameraObjectInfoList = arrayListOf<ICrCameraObjectInfo>()

    /**
     * Indexes the list directly, so an index outside 0 until the list size throws
     * IndexOutOfBoundsException whatever count says.
     */
    fun getCameraObjectInfo(index: Int): ICrCameraObjectInfo {
        return cameraObjectInfoList[index]
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list passed to the factory
     * keeps its entries.
     */
    fun release() {
        count = 0
        cameraObjectInfoList = arrayListOf()
    }

    companion object {
        @JvmStatic
        private fun createICrEnumCameraObjectInfo(
            count: Int,
            cameraObjectInfoList: ArrayList<ICrCameraObjectInfo>
        ): ICrEnumCameraObjectInfo =
            ICrEnumCameraObjectInfo().apply {
                this.count = count
                this.cameraObjectInfoList = cameraObjectInfoList
            }

        @JvmStatic
        fun createICrEnumCameraObjectInfoDummy(count: Int): ICrEnumCameraObjectInfo {
            return createICrEnumCameraObjectInfo(
                1,
                arrayListOf(ICrCameraObjectInfo.createICrCameraObjectInfoDummy())
            )
        }
    }
}
