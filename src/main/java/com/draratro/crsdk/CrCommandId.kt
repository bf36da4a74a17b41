package com.draratro.crsdk

/**
 * Ids skip 3, so entries must keep their explicit values and not be renumbered by position.
 */
enum class CrCommandId(val value: Int) {
  CrCommandId_Release          (0x00000000), //!< Shutter Release (AF processing)
  CrCommandId_MovieRecord      (0x00000001), //!< Movie Record
  CrCommandId_CancelShooting   (0x00000002), //!< Cancel Shooting
  CrCommandId_MediaFormat      (0x00000004), //!< Media Format
  CrCommandId_MediaQuickFormat (0x00000005), //!< Media QuickFormat
  CrCommandId_CancelMediaFormat(0x00000006), //!< Cancel MediaFormat
}
