/*
 * Movie frame-rate settings as Int codes 1 to 7, numbered from the highest rate down; 0 has no
 * entry.
 */
package com.draratro.crsdk

enum class CrRecordingFrameRateSettingMovie(val value: Int) {
    CrRecordingFrameRateSettingMovie_120p(1),
    CrRecordingFrameRateSettingMovie_100p(2),
    CrRecordingFrameRateSettingMovie_60p(3),
    CrRecordingFrameRateSettingMovie_50p(4),
    CrRecordingFrameRateSettingMovie_30p(5),
    CrRecordingFrameRateSettingMovie_25p(6),
    CrRecordingFrameRateSettingMovie_24p(7),
}
