/*
 * Holds the camera's current property values and turns raw property values into text for display.
 * Each instance field is an entry with a writable flag, a current value and an array of possible
 * values; the fields start empty and are public vars that other code sets. The companion's parse
 * functions unpack little-endian byte arrays of candidate values into Int or Short arrays, and its
 * format functions turn one raw value into a display string. Several formatters read string
 * resources through MonitorProApplication's context, so that context must be available before they
 * are called. The companion functions keep no state between calls.
 */
package com.velnenor.extmonitorapp.crsdk

import com.draratro.crsdk.CrDriveMode
import com.draratro.crsdk.CrFnumberSet
import com.draratro.crsdk.CrISOMode
import com.draratro.crsdk.CrLiveViewStatus
import com.draratro.crsdk.CrMovie_Recording_State
import com.draratro.crsdk.CrPropertyLiveViewImageQuality
import com.velnenor.extmonitorapp.MonitorProApplication
import com.velnenor.extmonitorapp.R

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * Neutral point for both colour tuning formatters: a value above it gets the A or G label, a value
 * below it gets the B or M label, and a value equal to it gives an empty string.
 */
const val FORMAT_COLOR_TUNING_MEDIAN_VALUE = 0xC0L

class PropertyValueTable {
    /**
     * ISO, drive mode and shutter speed are held as Int entries, matching the 4-byte values that
     * the parse and format functions expect for them.
     */
    var iso = PropertyValueEntryInt()

    var driveMode = PropertyValueEntryInt()
    /**
     * These Short entries hold enum-like codes that formatLiveViewImageQuality,
     * formatLiveViewStatus and formatRecordingState compare against the SDK enum values.
     */
    var liveViewImageQuality = PropertyValueEntryShort()
    var liveViewStatus = PropertyValueEntryShort()
    var recordingState = PropertyValueEntryShort()

    var shutterSpeed = PropertyValueEntryInt()

    var fNumber = PropertyValueEntryShort()

    /**
     * Exposure is the only entry that also carries an enable flag, which starts as
     * CrEnableValue_Unknown.
     */
    var exposure = PropertyValueEntryLongEnable()

    var whiteBalance = PropertyValueEntryShort()
    /**
     * The colour temperature and both colour tuning values are Long entries; the tuning values are
     * read relative to FORMAT_COLOR_TUNING_MEDIAN_VALUE.
     */
    var colorTemp = PropertyValueEntryLong()
    var colorTuningAB = PropertyValueEntryLong()
    var colorTuningGM = PropertyValueEntryLong()

    var stillImageStoreDestination = PropertyValueEntryShort()

    companion object {
        // Reads the bytes as little-endian 4-byte ints and returns buf.size / 4 of them, so a
        // partial trailing group is dropped: 10 bytes give 2 values, and an empty array gives an
        // empty result.
        fun parseIsoSensitivity(buf: ByteArray): IntArray {
            val isoSensitivity = IntArray(buf.size / 4)
            ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(isoSensitivity)
            return isoSensitivity
        }

        // Same unpacking as parseIsoSensitivity: buf.size / 4 little-endian ints, with any 1 to 3
        // trailing bytes ignored.
        fun parseDriveMode(buf: ByteArray): IntArray {
            val driveMode = IntArray(buf.size / 4)
            ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(driveMode)
            return driveMode
        }

        // Reads buf.size / 2 little-endian shorts, so an odd final byte is ignored; for example,
        // bytes 01 00 02 00 give [1, 2].
        fun parseliveViewImageQuality(buf: ByteArray): ShortArray {
            val liveViewImageQuality = ShortArray(buf.size / 2)
            ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                .get(liveViewImageQuality)
            return liveViewImageQuality
        }

        // Zero is shown as the fixed text "±0.0" rather than being formatted. Any other value
        // always gets an explicit sign and one decimal, so a low half of -3300 gives "-3.3" and
        // 700 gives "+0.7".
        fun formatExposureBiasCompensation(exposure: Long): String {
            val value: String = if (exposure == 0L) {
                "±0.0"
            } else {
                // The low 16 bits hold the signed bias in thousandths of an EV step
                String.format(Locale.US,"%+.1f",exposure.toInt().toShort() / 1000.0)
            }
            return value
        }

        // Takes the F-number in hundredths. Zero and the SDK's unknown value give the localized
        // "invalid" text, and the SDK's "nothing" value gives an empty string.
        fun formatFNumber(fNumber: Short): String {
            val value: String = if (fNumber == 0.toShort() || fNumber == CrFnumberSet.CrFnumber_Unknown.value.toShort()){
                MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_f_number_invalid_txt)
            } else if (fNumber == CrFnumberSet.CrFnumber_Nothing.value.toShort()) {
                ""
            } else {
                // Below 10 the value keeps one decimal and above that it is rounded to a whole
                // number: 280 gives "2.8" and 1100 gives "11".
                val f = fNumber / 100.0
                if (f < 10.0) {
                    String.format(Locale.US, "%.1f",f)
                } else {
                    String.format(Locale.US, "%.0f",f)
                }
            }
            return value
        }

        // Only the low 24 bits are compared with the SDK's ISO auto value, so a value whose low 24
        // bits match shows the localized auto text whatever its upper bits hold.
        fun formatIsoSensitivity(iso: Int): String {
            val value: String = if (((iso and 0xFFFFFF).toLong() == CrISOMode.CrISO_AUTO.value.toLong())) {
                MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_iso_auto_txt)
            } else {
                // In any other case the digits come from the low 28 bits only, printed as a plain
                // decimal number.
                java.lang.String.format(((iso and 0x0FFFFFFF).toString()), Locale.US)
            }
            return value
        }

        // Zero is shown as the localized bulb text. A numerator of 1 is shown as a fraction, so
        // 0x000100FA becomes "1/250". Anything else is shown in seconds with a trailing double
        // quote, so numerator 30 and denominator 1 gives 30".
        fun formatShutterSpeed(shutterSpeed: Int): String {
            // Upper 16 bits: numerator, lower 16 bits: denominator
            val numerator = ((shutterSpeed shr 16) and 0xFFFF).toShort()
            // Both halves are narrowed to Short, so a half above 0x7FFF is treated as negative in
            // the arithmetic below.
            val denominator: Short = (shutterSpeed and 0xFFFF).toShort()

            val value: String = if (shutterSpeed == 0) {
                MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_shutter_speed_bulb_txt)
            } else {
                if (numerator == 1.toShort()) {
                    java.lang.String.format(Locale.US,"%d/%d", numerator, denominator)
                } else {
                    // The digit after the point is the remainder itself, not a tenth of the
                    // quotient: 13/10 gives quotient 1 and remainder 3, printed as 1.3". If the
                    // denominator is zero and the numerator is not 1, this division throws
                    // ArithmeticException.
                    val remainder = numerator % denominator
                    if (remainder == 0){
                        java.lang.String.format(Locale.US,"%d\"", numerator / denominator)
                    } else {
                        val quotient = numerator / denominator
                        java.lang.String.format(Locale.US,"%d.%d\"", quotient, remainder)
                    }
                }
            }
            return value
        }

        // When wbState is false the result is empty whatever colorTemp holds. Otherwise the raw
        // number is followed by the localized suffix, so 5500 becomes "5500" plus that suffix.
        fun formatColorTemp(colorTemp: Long, wbState: Boolean): String {
            val builder = StringBuilder()
            if(wbState){
                builder.append(colorTemp).append(MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_color_temp_txt))
            } else{
                builder.append("")
            }
            return builder.toString()
        }

        // Gives a label followed by the distance from the median in whole or tenth units. For
        // example, 198 is 6 steps above 192, giving the A label and 1.5; 196 gives the A label and
        // "1"; 186 gives the B label and 1.5.
        fun formatColorTuningAB(colorTuningAB: Long): String {
            val builder = StringBuilder()
            // The median value, 192, is neutral; each step away from it is a quarter unit
            val colorDouble = abs((FORMAT_COLOR_TUNING_MEDIAN_VALUE - colorTuningAB) * 0.25)
            if(FORMAT_COLOR_TUNING_MEDIAN_VALUE < colorTuningAB){
                builder.append(MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_color_tuning_a_txt))
            } else if(FORMAT_COLOR_TUNING_MEDIAN_VALUE > colorTuningAB){
                builder.append(MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_color_tuning_b_txt))
            } else{
                return builder.append("").toString()
            }
            // A whole distance is printed without a decimal. Otherwise it is cut down to one
            // decimal and appended as a Double, so 1.75 becomes 1.7.
            if((colorDouble * 10).toInt() % 10 == 0){
                builder.append(java.lang.String.format(Locale.US,"%d", colorDouble.toInt()))
            } else{
                builder.append(floor(colorDouble * 10) / 10)
            }
            return builder.toString()
        }

        // Same rules as formatColorTuningAB, but above the median gives the G label and below it
        // gives the M label; for example, 188 gives the M label and "1".
        fun formatColorTuningGM(colorTuningGM: Long): String {
            val builder = StringBuilder()
            // The median value, 192, is neutral; each step away from it is a quarter unit
            val colorDouble = abs((FORMAT_COLOR_TUNING_MEDIAN_VALUE - colorTuningGM) * 0.25)
            if(FORMAT_COLOR_TUNING_MEDIAN_VALUE < colorTuningGM){
                builder.append(MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_color_tuning_g_txt))
            } else if(FORMAT_COLOR_TUNING_MEDIAN_VALUE > colorTuningGM){
                builder.append(MonitorProApplication.getAppContext().getString(R.string.monitor_strings_remote_control_color_tuning_m_txt))
            } else{
                return builder.append("").toString()
            }
            // A whole distance is printed as an integer, for example "2" for 200. Any other
            // distance is cut down to one decimal.
            if((colorDouble * 10).toInt() % 10 == 0){
                builder.append(java.lang.String.format("%d", colorDouble.toInt()))
            } else{
                builder.append(floor(colorDouble * 10) / 10)
            }
            return builder.toString()
        }

        // Maps each listed CrDriveMode value to the name of its SDK constant. A value that matches
        // none of them gives an empty string.
        fun formatDriveMode(driveMode: Int): String {
            val value: String = when (driveMode) {
                CrDriveMode.CrDrive_Single.value -> "CrDrive_Single"
                CrDriveMode.CrDrive_Continuous_Hi.value -> "CrDrive_Continuous_Hi"
                CrDriveMode.CrDrive_Continuous_Hi_Plus.value -> "CrDrive_Continuous_Hi_Plus"
                CrDriveMode.CrDrive_Continuous_Hi_Live.value -> "CrDrive_Continuous_Hi_Live"
                CrDriveMode.CrDrive_Continuous_Lo.value -> "CrDrive_Continuous_Lo"
                CrDriveMode.CrDrive_Continuous.value -> "CrDrive_Continuous"
                CrDriveMode.CrDrive_Continuous_SpeedPriority.value -> "CrDrive_Continuous_SpeedPriority"
                CrDriveMode.CrDrive_Continuous_Mid.value -> "CrDrive_Continuous_Mid"
                CrDriveMode.CrDrive_Continuous_Mid_Live.value -> "CrDrive_Continuous_Mid_Live"
                CrDriveMode.CrDrive_Continuous_Lo_Live.value -> "CrDrive_Continuous_Lo_Live"
                CrDriveMode.CrDrive_SingleBurstShooting_lo.value -> "CrDrive_SingleBurstShooting_lo"
                CrDriveMode.CrDrive_SingleBurstShooting_mid.value -> "CrDrive_SingleBurstShooting_mid"
                CrDriveMode.CrDrive_SingleBurstShooting_hi.value -> "CrDrive_SingleBurstShooting_hi"
                CrDriveMode.CrDrive_Timelapse.value -> "CrDrive_Timelapse"
                CrDriveMode.CrDrive_Timer_2s.value -> "CrDrive_Timer_2s"
                CrDriveMode.CrDrive_Timer_5s.value -> "CrDrive_Timer_5s"
                CrDriveMode.CrDrive_Timer_10s.value -> "CrDrive_Timer_10s"
                CrDriveMode.CrDrive_Continuous_Bracket_03Ev_3pics.value -> "CrDrive_Continuous_Bracket_03Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_03Ev_5pics.value -> "CrDrive_Continuous_Bracket_03Ev_5pics"
                CrDriveMode.CrDrive_Continuous_Bracket_03Ev_9pics.value -> "CrDrive_Continuous_Bracket_03Ev_9pics"
                CrDriveMode.CrDrive_Continuous_Bracket_05Ev_3pics.value -> "CrDrive_Continuous_Bracket_05Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_05Ev_5pics.value -> "CrDrive_Continuous_Bracket_05Ev_5pics"
                CrDriveMode.CrDrive_Continuous_Bracket_05Ev_9pics.value -> "CrDrive_Continuous_Bracket_05Ev_9pics"
                CrDriveMode.CrDrive_Continuous_Bracket_07Ev_3pics.value -> "CrDrive_Continuous_Bracket_07Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_07Ev_5pics.value -> "CrDrive_Continuous_Bracket_07Ev_5pics"
                CrDriveMode.CrDrive_Continuous_Bracket_07Ev_9pics.value -> "CrDrive_Continuous_Bracket_07Ev_9pics"
                CrDriveMode.CrDrive_Continuous_Bracket_10Ev_3pics.value -> "CrDrive_Continuous_Bracket_10Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_10Ev_5pics.value -> "CrDrive_Continuous_Bracket_10Ev_5pics"
                CrDriveMode.CrDrive_Continuous_Bracket_10Ev_9pics.value -> "CrDrive_Continuous_Bracket_10Ev_9pics"
                CrDriveMode.CrDrive_Continuous_Bracket_20Ev_3pics.value -> "CrDrive_Continuous_Bracket_20Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_20Ev_5pics.value -> "CrDrive_Continuous_Bracket_20Ev_5pics"
                CrDriveMode.CrDrive_Continuous_Bracket_30Ev_3pics.value -> "CrDrive_Continuous_Bracket_30Ev_3pics"
                CrDriveMode.CrDrive_Continuous_Bracket_30Ev_5pics.value -> "CrDrive_Continuous_Bracket_30Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_03Ev_3pics.value -> "CrDrive_Single_Bracket_03Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_03Ev_5pics.value -> "CrDrive_Single_Bracket_03Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_03Ev_9pics.value -> "CrDrive_Single_Bracket_03Ev_9pics"
                CrDriveMode.CrDrive_Single_Bracket_05Ev_3pics.value -> "CrDrive_Single_Bracket_05Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_05Ev_5pics.value -> "CrDrive_Single_Bracket_05Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_05Ev_9pics.value -> "CrDrive_Single_Bracket_05Ev_9pics"
                CrDriveMode.CrDrive_Single_Bracket_07Ev_3pics.value -> "CrDrive_Single_Bracket_07Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_07Ev_5pics.value -> "CrDrive_Single_Bracket_07Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_07Ev_9pics.value -> "CrDrive_Single_Bracket_07Ev_9pics"
                CrDriveMode.CrDrive_Single_Bracket_10Ev_3pics.value -> "CrDrive_Single_Bracket_10Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_10Ev_5pics.value -> "CrDrive_Single_Bracket_10Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_10Ev_9pics.value -> "CrDrive_Single_Bracket_10Ev_9pics"
                CrDriveMode.CrDrive_Single_Bracket_20Ev_3pics.value -> "CrDrive_Single_Bracket_20Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_20Ev_5pics.value -> "CrDrive_Single_Bracket_20Ev_5pics"
                CrDriveMode.CrDrive_Single_Bracket_30Ev_3pics.value -> "CrDrive_Single_Bracket_30Ev_3pics"
                CrDriveMode.CrDrive_Single_Bracket_30Ev_5pics.value -> "CrDrive_Single_Bracket_30Ev_5pics"
                CrDriveMode.CrDrive_WB_Bracket_Lo.value -> "CrDrive_WB_Bracket_Lo"
                CrDriveMode.CrDrive_WB_Bracket_Hi.value -> "CrDrive_WB_Bracket_Hi"
                CrDriveMode.CrDrive_DRO_Bracket_Lo.value -> "CrDrive_DRO_Bracket_Lo"
                CrDriveMode.CrDrive_DRO_Bracket_Hi.value -> "CrDrive_DRO_Bracket_Hi"
                CrDriveMode.CrDrive_Continuous_Timer_3pics.value -> "CrDrive_Continuous_Timer_3pics"
                CrDriveMode.CrDrive_Continuous_Timer_5pics.value -> "CrDrive_Continuous_Timer_5pics"
                CrDriveMode.CrDrive_Continuous_Timer_2s_3pics.value -> "CrDrive_Continuous_Timer_2s_3pics"
                CrDriveMode.CrDrive_Continuous_Timer_2s_5pics.value -> "CrDrive_Continuous_Timer_2s_5pics"
                CrDriveMode.CrDrive_Continuous_Timer_5s_3pics.value -> "CrDrive_Continuous_Timer_5s_3pics"
                CrDriveMode.CrDrive_Continuous_Timer_5s_5pics.value -> "CrDrive_Continuous_Timer_5s_5pics"
                CrDriveMode.CrDrive_LPF_Bracket.value -> "CrDrive_LPF_Bracket"
                CrDriveMode.CrDrive_RemoteCommander.value -> "CrDrive_RemoteCommander"
                CrDriveMode.CrDrive_MirrorUp.value -> "CrDrive_MirrorUp"
                CrDriveMode.CrDrive_SelfPortrait_1.value -> "CrDrive_SelfPortrait_1"
                CrDriveMode.CrDrive_SelfPortrait_2.value -> "CrDrive_SelfPortrait_2"
                else -> ""
            }
            return value
        }

        fun formatLiveViewImageQuality(liveViewImageQuality: Short): String {
            val value: String = when (liveViewImageQuality) {
                // Any other value gives an empty string.
                CrPropertyLiveViewImageQuality.CrPropertyLiveViewImageQuality_High.value -> "High"
                CrPropertyLiveViewImageQuality.CrPropertyLiveViewImageQuality_Low.value -> "Low"
                else -> ""
            }
            return value
        }

        // Only the SDK's disabled and enabled codes give text; any other code gives an empty
        // string.
        fun formatLiveViewStatus(liveViewStatus: Short): String {
            val value: String = when (liveViewStatus) {
                CrLiveViewStatus.CrLiveView_Disable.value -> "Disable"
                CrLiveViewStatus.CrLiveView_Enable.value -> "Enabled"
                else -> ""
            }
            return value
        }

        // Three recording states are named; any other code gives an empty string.
        fun formatRecordingState(recordingState: Short): String {
            val value: String = when (recordingState) {
                CrMovie_Recording_State.CrMovie_Recording_State_Not_Recording.value -> "Not Recording"
                CrMovie_Recording_State.CrMovie_Recording_State_Recording.value -> "Recording"
                CrMovie_Recording_State.CrMovie_Recording_State_Recording_Failed.value -> "Recording Failed"
                else -> ""
            }
            return value
        }
    }
}
