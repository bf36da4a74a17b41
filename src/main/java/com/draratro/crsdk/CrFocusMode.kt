/*
 * Short codes 0x0001 to 0x0007 for focus modes. No constant uses code zero.
 */
package com.draratro.crsdk

enum class CrFocusMode(val value: Short) {
    CrFocus_MF(0x0001),
    CrFocus_AF_S(0x0002),
    CrFocus_AF_C(0x0003),
    CrFocus_AF_A(0x0004),
    CrFocus_AF_D(0x0005),
    CrFocus_DMF(0x0006),
    CrFocus_PF(0x0007)
}
