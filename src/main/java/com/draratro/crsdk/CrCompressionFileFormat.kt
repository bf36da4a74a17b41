/*
 * Still-image compression formats mapped to Int codes 1 to 3; the two HEIF entries differ only in
 * code and name.
 */
package com.draratro.crsdk

enum class CrCompressionFileFormat(val value: Int){
  CrCompressionFileFormat_JPEG(0x0001), //!< Jpeg
  CrCompressionFileFormat_HEIF_422(0x0002), //!< Heif
  CrCompressionFileFormat_HEIF_420(0x0003), //!< Heif
}
