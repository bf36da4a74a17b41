package com.draratro.crsdk

/** RAWデータ圧縮形式種別 */
enum class CrRAWFileCompressionType(val value: Short) {
    /** 圧縮なし */
    CrRAWFile_Uncompression(0x0000),

    /** 圧縮 */
    CrRAWFile_Compression(0x0001),

    /** ロスレス圧縮 */
    CrRAWFile_LossLess(0x0002),
}
