/*
 * Maps each picture effect to a Long code. Codes of one effect family share every bit above the
 * lowest byte, and variants count up in that low byte: the part-color entries run 0x0500 to
 * 0x0503, and the soft-focus levels run 0x0700 to 0x0702. Off is 0, and the toy-camera variants
 * sit at 1 to 5 with a zero family byte. No from() is defined, so turning a raw code back into an
 * entry needs a search over values().
 */
package com.draratro.crsdk

enum class CrPictureEffect(val value: Long) {
    CrPictureEffect_Off(0x00000000L),
    CrPictureEffect_ToyCameraNormal(0x00000001L),
    CrPictureEffect_ToyCameraCool(0x00000002L),
    CrPictureEffect_ToyCameraWarm(0x00000003L),
    CrPictureEffect_ToyCameraGreen(0x00000004L),
    CrPictureEffect_ToyCameraMagenta(0x00000005L),
    CrPictureEffect_Pop(0x00000100L),
    CrPictureEffect_PosterizationBW(0x00000200L),
    CrPictureEffect_PosterizationColor(0x00000201L),
    CrPictureEffect_Retro(0x00000300L),
    CrPictureEffect_SoftHighkey(0x00000400L),
    CrPictureEffect_PartColorRed(0x00000500L),
    CrPictureEffect_PartColorGreen(0x00000501L),
    CrPictureEffect_PartColorBlue(0x00000502L),
    CrPictureEffect_PartColorYellow(0x00000503L),
    CrPictureEffect_HighContrastMonochrome(0x00000600L),
    CrPictureEffect_SoftFocusLow(0x00000700L),
    CrPictureEffect_SoftFocusMid(0x00000701L),
    CrPictureEffect_SoftFocusHigh(0x00000702L),
    CrPictureEffect_HDRPaintingLow(0x00000800L),
    CrPictureEffect_HDRPaintingMid(0x00000801L),
    CrPictureEffect_HDRPaintingHigh(0x00000802L),
    /**
     * Its low byte is 1, unlike the first entry of every other family.
     */
    CrPictureEffect_RichToneMonochrome(0x00000901L),
    CrPictureEffect_MiniatureAuto(0x00000A00L),
    CrPictureEffect_MiniatureTop(0x00000A01L),
    CrPictureEffect_MiniatureMidHorizontal(0x00000A02L),
    CrPictureEffect_MiniatureBottom(0x00000A03L),
    CrPictureEffect_MiniatureLeft(0x00000A04L),
    CrPictureEffect_MiniatureMidVertical(0x00000A05L),
    CrPictureEffect_MiniatureRight(0x00000A06L),
    CrPictureEffect_MiniatureWaterColor(0x00000B00L),
    CrPictureEffect_MiniatureIllustrationLow(0x00000C00L),
    CrPictureEffect_MiniatureIllustrationMid(0x00000C01L),
    CrPictureEffect_MiniatureIllustrationHigh(0x00000C02L),
}
