/*
 * Shows how much recording time is left on the current storage, together with an icon for the
 * storage type. The on…Changed methods store new storage and bitrate figures and recompute the
 * text and the low/full flags right away. The views are touched only when onUpdateDisplayRequested
 * runs updateMemory, which applies the text and, only where a change flag is set, the colour and
 * icon. The view given to the constructor must contain the remaining_memory_value and
 * remaining_memory_icon children.
 */
package com.velnenor.extmonitorapp.recording

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velnenor.extmonitorapp.MonitorProApplication
import com.velnenor.extmonitorapp.R
import com.velnenor.extmonitorapp.constants.CommonConstants
import com.velnenor.extmonitorapp.storage.Storage.StorageType

import java.util.Locale
import java.util.Optional

class MemoryIndicator(memory: View) {

    /**
     * Threshold in seconds of remaining time: below it the low-time text is shown and the text
     * turns the warning colour.
     */
    private val REMAINING_TIME_LOW: Long = 600
    /**
     * Blink interval in milliseconds
     */
    private val BLINK_MILLIS: Long = 500
    /**
     * Compared with the whole minutes computed in setMemory; at or above it, the max text is shown
     * instead of a number.
     */
    private val MAX_MEMORY_TIME: Long = 999
    private val mContext: Context
    private var mNormalColor = 0
    private var mWarningColor = 0
    private var mMemory = ""
    private var mIsLowStorage = false
    private var mIsFullStorage = false
    private var mMemoryTextView: TextView? = null
    private var mMemoryImageView: ImageView? = null
    /**
     * Clamped to zero or above, and in the same unit as CommonConstants.STORAGE_REMAIN_MIN_IN_KB,
     * which is subtracted from it.
     */
    private var mAvailableSize: Long = 0
    private var mFileSizePerSecond: Long = 0
    /** Set to true when storagetype changes  */
    private var mStorageTypeChanged = true
    /** Set to true when low storage status changes (low/not low)  */
    private var mStorageStatusChanged = true
    private var mStorageType = StorageType.UNKNOWN

    /**
     * Until the first size and bitrate arrive, the text is the empty-time string. Both change
     * flags start true, so the first update always sets the colour and the icon.
     */
    init {
        mContext = memory.context
        mNormalColor = mContext.getColor(R.color.monitor_text_color_primary)
        mMemory = String.format(Locale.US, mContext.getString(
                R.string.monitor_strings_recording_remaining_memory_time_empty_txt))
        mWarningColor = mContext.getColor(R.color.monitor_text_color_red)
        // If either child view is missing, the cast of null throws and construction fails.
        mMemoryTextView = memory.findViewById<View>(R.id.remaining_memory_value) as TextView
        mMemoryImageView = memory.findViewById<View>(R.id.remaining_memory_icon) as ImageView
        mStorageStatusChanged = true
        mStorageTypeChanged = true
    }

    /**
     * Minutes are rounded down to a multiple of ten: 3700 s gives 61 min, shown as 60, while 60000
     * s gives 1000 min and shows the max text.
     */
    private fun setMemory() {
        var memory: String
        val availableSecond = availableSecond
        // While the bitrate is unknown or not positive, the previous text is kept.
        if (!availableSecond.isPresent) return
        if (availableSecond.get() <= 0) {
            memory = String.format(Locale.US, mContext.getString(
                    R.string.monitor_strings_recording_remaining_memory_time_empty_txt))
        } else if (availableSecond.get() < REMAINING_TIME_LOW) {
            memory = String.format(Locale.US, mContext.getString(
                    R.string.monitor_strings_recording_remaining_memory_time_low_txt))
        } else {
            val minuteToDisplay: Long = availableSecond.get() / 60 / 10 * 10
            if (minuteToDisplay >= MAX_MEMORY_TIME) {
                memory = String.format(Locale.US, mContext.getString(
                        R.string.monitor_strings_recording_remaining_memory_time_max_txt))
            } else {
                memory = String.format(Locale.US, mContext.getString(
                        R.string.monitor_strings_recording_remaining_memory_time_txt), minuteToDisplay)
            }
        }
        mMemory = memory
    }

    /**
     * Only this method writes to the views, and it skips the text write when the text is
     * unchanged.
     */
    private fun updateMemory() {
        val memory: CharSequence = mMemory

        if (!TextUtils.equals(memory, mMemoryTextView!!.text)) {
            mMemoryTextView!!.text = memory
        }

        if (mStorageStatusChanged) {
            mStorageStatusChanged = false

            mMemoryTextView!!.setTextColor(if (mIsLowStorage) mWarningColor else mNormalColor)
        }

        if (mStorageTypeChanged) {
            mStorageTypeChanged = false

            // Any type other than internal or SD card clears the icon but leaves the previous
            // content description in place.
            if (mStorageType == StorageType.INTERNAL) {
                mMemoryImageView!!.setImageResource(R.drawable.somc_monitor_header_internal_storage_icn)
                mMemoryImageView!!.contentDescription = MonitorProApplication.getAppContext().getString(
                        R.string.monitor_strings_settings_data_storage_internal_txt)
            } else if (mStorageType == StorageType.EXTERNAL_CARD) {
                mMemoryImageView!!.setImageResource(R.drawable.somc_monitor_header_sd_card_icn)
                mMemoryImageView!!.contentDescription = MonitorProApplication.getAppContext().getString(
                        R.string.monitor_strings_settings_data_storage_sdcard_txt)
            } else {
                mMemoryImageView!!.setImageResource(android.R.color.transparent)
            }
        }
    }

    /**
     * Gives empty when the per-second size is zero or negative, which also avoids division by
     * zero. Otherwise it gives the space left after the reserve, floored at zero, divided by the
     * per-second size.
     */
    private val availableSecond: Optional<Long>
        get() {
            if (mFileSizePerSecond <= 0) {
                return Optional.empty<Long>()
            }

            var availableSize = mAvailableSize

            // Keep a reserve of 300000 out of the available size.
            availableSize = availableSize - CommonConstants.STORAGE_REMAIN_MIN_IN_KB

            if (availableSize < 0) {
                availableSize = 0
            }

            return Optional.of(availableSize / mFileSizePerSecond)
        }

    /**
     * Only a flip of the low flag requests a colour refresh; a change in the full flag alone does
     * not.
     */
    private fun setStorageStatus() {
        val availableSecond = availableSecond

        if (availableSecond.isPresent) {
            val lastIsLow = mIsLowStorage

            mIsLowStorage = availableSecond.get() < REMAINING_TIME_LOW
            mIsFullStorage = availableSecond.get() <= 0

            if (lastIsLow != mIsLowStorage) {
                mStorageStatusChanged = true
            }
        }
    }

    /**
     * The type is stored before onStorageSizeChanged is called so that its type check passes. The
     * status flag is always set, so the colour is reapplied on the next update.
     */
    fun onStorageTypeChanged(type: StorageType, availableSize: Long) {

        if (type != mStorageType) {
            mStorageTypeChanged = true
        }

        mStorageType = type

        mStorageStatusChanged = true
        onStorageSizeChanged(type, availableSize)
    }

    /**
     * A size report for a storage type other than the current one is ignored.
     */
    fun onStorageSizeChanged(type: StorageType, availableSize: Long) {

        if (type != mStorageType) {
            return
        }

        mAvailableSize = availableSize

        if (availableSize < 0) {
            mAvailableSize = 0
        }

        setMemory()
        setStorageStatus()
    }

    /**
     * A zero or negative rate leaves the text and the flags as they were.
     */
    fun onRecordingFileSizeChanged(fileSizePerSecond: Long) {
        mFileSizePerSecond = fileSizePerSecond

        setMemory()
        setStorageStatus()
    }

    fun onUpdateDisplayRequested() {
        updateMemory()
    }


    /**
     * Both values reflect the last calculation in which the bitrate was positive.
     */
    val isLowStorage: Boolean get() = mIsLowStorage
    val isFullStorage: Boolean get() = mIsFullStorage

}
