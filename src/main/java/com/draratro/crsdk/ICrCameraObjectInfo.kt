/*
 * Holds the description of one detected camera: names and their sizes, a USB product id, an id
 * byte array with its size and type, connection and pairing details, and an authentication state.
 * Every property has a private setter, so the only writers are the companion's private factory,
 * which fills all fields at once, and release, which resets them.
 */
package com.draratro.crsdk

//
// class ICrCameraObjectInfo
//

class ICrCameraObjectInfo {

    var name: String = ""
        private set
    var nameSize: Int = 0
        private set
    var model: String = ""
        private set
    var modelSize: Int = 0
        private set
    var usbPid: Short = 0
        private set
    var id: ByteArray? = null
        private set
    var idSize: Int = 0
        private set
    var idType: Int = 0
        private set
    var connectionStatus: Int = 0
        private set
    var connectionTypeName: String = ""
        private set
    var adaptorName: String = ""
        private set
    var guid: String = ""
        private set
    var pairingNecessity: String = ""
        private set
    var authenticationState: Short = 0
        private set

    /**
     * Resets every field to its default so the object no longer carries camera data; the instance
     * itself stays usable afterwards.
     */
    fun release() {
        name = ""
        nameSize = 0
        model = ""
        modelSize = 0
        usbPid = 0
        // A fresh instance starts with a null id, but release leaves an empty array, so a null
        // check alone can't tell a released object from a new one.
        id = ByteArray(0)
        idSize = 0
        idType = 0
        connectionStatus = 0
        connectionTypeName = ""
        adaptorName = ""
        guid = ""
        pairingNecessity = ""
        authenticationState = 0
    }

    companion object {
        /**
         * Builds an instance and assigns each argument to the matching property; id is stored by
         * reference, so later changes to that array show through.
         */
        @JvmStatic
        private fun createICrCameraObjectInfo(
            name: String,
            nameSize: Int,
            model: String,
            modelSize: Int,
            usbPid: Short,
            id: ByteArray?,
            idSize: Int,
            idType: Int,
            connectionStatus: Int,
            connectionTypeName: String,
            adaptorName: String,
            guid: String,
            pairingNecessity: String,
            authenticationState: Short
        ): ICrCameraObjectInfo {
            return ICrCameraObjectInfo().apply {
                this.name = name
                this.nameSize = nameSize
                this.model = model
                this.modelSize = modelSize
                this.usbPid = usbPid
                this.id = id
                this.idSize = idSize
                this.idType = idType
                this.connectionStatus = connectionStatus
                this.connectionTypeName = connectionTypeName
                this.adaptorName = adaptorName
                this.guid = guid
                this.pairingNecessity = pairingNecessity
                this.authenticationState = authenticationState
            }
        }

        /**
         * Returns a fixed sample describing a USB connection; name, guid and pairingNecessity hold
         * the text "null", not a Kotlin null, while id is a real null.
         */
        @JvmStatic
        fun createICrCameraObjectInfoDummy(): ICrCameraObjectInfo {
            return createICrCameraObjectInfo(
                "null", 1, "ILCE-7M4", 9, 0xDA7.toShort(), null, 13, 0, 1,
                "USB", "Cr_PTP_USB", "null", "null", 0
            )
        }
    }
}
