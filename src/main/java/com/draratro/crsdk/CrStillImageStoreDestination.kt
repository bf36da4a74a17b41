/*
 * Still-image save targets keyed by Short codes; the combined target is 0x03.
 */
package com.draratro.crsdk

enum class CrStillImageStoreDestination(val value: Short) {
    CrStillImageStoreDestination_HostPC(0x01),
    CrStillImageStoreDestination_MemoryCard(0x02),
    CrStillImageStoreDestination_HostPCAndMemoryCard(0x03),
}
