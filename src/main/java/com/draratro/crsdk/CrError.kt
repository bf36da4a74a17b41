/*
 * Names the integer result and warning codes and turns raw codes back into entries. Category bases
 * such as CrError_Generic (0x8000) and CrError_File (0x8100) are declared first. The detailed
 * entries then derive their codes as the base value plus an offset. The companion's from returns
 * the first entry in declaration order whose value matches and falls back to CrError_Unknown.
 * Because several entries share a code, declaration order decides which name from returns.
 */
package com.draratro.crsdk

/**
 * An entry that derives from a base reads the base's value while the enum is being initialised.
 * Each base must therefore be declared above its users, or the reference would hit an entry that
 * has not yet been built.
 */
enum class CrError(val value: Int) {
    CrError_None(0x0),
    CrError_Generic(0x8000),
    /**
     * CrError_Genric shares 0x8000 with CrError_Generic. Since from returns the first match,
     * from(0x8000) yields CrError_Generic and never this entry.
     */
    CrError_Genric(CrError_Generic.value),
    CrError_File(0x8100),
    CrError_Connect(0x8200),
    CrError_Memory(0x8300),
    CrError_Api(0x8400),
    CrError_Init(0x8500),
    CrError_Polling(0x8600),
    CrError_Adaptor(0x8700),
    CrError_Device(0x8800),
    CrError_Application(0xC000),


    /**
     * Each *_Unknown entry equals its category base; for example, CrError_Generic_Unknown and
     * CrError_Generic are both 0x8000. from returns the base because the base is declared first.
     */
    CrError_Generic_Unknown(CrError_Generic.value),
    CrError_Generic_Notimpl(CrError_Generic.value + 1),
    CrError_Generic_Abort(CrError_Generic.value + 2),
    CrError_Generic_NotSupported(CrError_Generic.value + 3),
    CrError_Generic_SeriousErrorNotSupported(CrError_Generic.value + 4),
    CrError_Generic_InvalidHandle(CrError_Generic.value + 5),
    CrError_Generic_InvalidParameter(CrError_Generic.value + 6),


    /**
     * This Genric_ block repeats the Generic_ codes 0x8000–0x8006 exactly. from therefore resolves
     * those codes to the Generic_ entries above; for example, from(0x8006) returns
     * CrError_Generic_InvalidParameter.
     */
    CrError_Genric_Unknown(CrError_Generic.value),
    CrError_Genric_Notimpl(CrError_Generic.value + 1),
    CrError_Genric_Abort(CrError_Generic.value + 2),
    CrError_Genric_NotSupported(CrError_Generic.value + 3),
    CrError_Genric_SeriousErrorNotSupported(CrError_Generic.value + 4),
    CrError_Genric_InvalidHandle(CrError_Generic.value + 5),
    CrError_Genric_InvalidParameter(CrError_Generic.value + 6),

    CrError_File_Unknown(CrError_File.value),
    CrError_File_IllegalOperation(CrError_File.value + 1),
    CrError_File_IllegalParameter(CrError_File.value + 2),
    CrError_File_EOF(CrError_File.value + 3),
    CrError_File_OutOfRange(CrError_File.value + 4),
    CrError_File_NotFound(CrError_File.value + 5),
    CrError_File_DirNotFound(CrError_File.value + 6),
    CrError_File_AlreadyOpened(CrError_File.value + 7),
    CrError_File_PermissionDenied(CrError_File.value + 8),
    CrError_File_StorageFull(CrError_File.value + 9),
    CrError_File_AlreadyExists(CrError_File.value + 10),
    CrError_File_TooManyOpenedFiles(CrError_File.value + 11),
    CrError_File_ReadOnly(CrError_File.value + 12),
    CrError_File_CantOpen(CrError_File.value + 13),
    CrError_File_CantClose(CrError_File.value + 14),
    CrError_File_CantDelete(CrError_File.value + 15),
    CrError_File_CantRead(CrError_File.value + 16),
    CrError_File_CantWrite(CrError_File.value + 17),
    CrError_File_CantCreateDir(CrError_File.value + 18),
    CrError_File_OperationAbortedByUser(CrError_File.value + 19),
    CrError_File_UnsupportedOperation(CrError_File.value + 20),
    CrError_File_NotYetCompleted(CrError_File.value + 21),
    CrError_File_Invalid(CrError_File.value + 22),
    CrError_File_StorageNotExist(CrError_File.value + 23),
    CrError_File_SharingViolation(CrError_File.value + 24),
    CrError_File_Rotation(CrError_File.value + 25),
    CrError_File_SameNameFull(CrError_File.value + 26),

    /**
     * Offsets run consecutively from the base. For example, CrError_Connect_TimeOut is 0x8200 + 8
     * = 0x8208, and CrError_Reconnect_TimeOut sits in the same range at 0x8209.
     */
    CrError_Connect_Unknown(CrError_Connect.value),
    CrError_Connect_Connect(CrError_Connect.value + 1),
    CrError_Connect_Reserved1(CrError_Connect.value + 2),
    CrError_Connect_Release(CrError_Connect.value + 3),
    CrError_Connect_GetProperty(CrError_Connect.value + 4),
    CrError_Connect_SendCommand(CrError_Connect.value + 5),
    CrError_Connect_HandlePlugin(CrError_Connect.value + 6),
    CrError_Connect_Disconnected(CrError_Connect.value + 7),
    CrError_Connect_TimeOut(CrError_Connect.value + 8),
    CrError_Reconnect_TimeOut(CrError_Connect.value + 9),
    CrError_Connect_FailRejected(CrError_Connect.value + 10),
    CrError_Connect_FailBusy(CrError_Connect.value + 11),
    CrError_Connect_FailUnspecified(CrError_Connect.value + 12),
    CrError_Connect_Cancel(CrError_Connect.value + 13),
    CrError_Connect_MacAddress_Changed(CrError_Connect.value + 14),
    CrError_Connect_MacAddress_NotFound(CrError_Connect.value + 15),

    CrError_Memory_Unknown(CrError_Memory.value),
    CrError_Memory_OutOfMemory(CrError_Memory.value + 1),
    CrError_Memory_InvalidPointer(CrError_Memory.value + 2),
    CrError_Memory_Insufficient(CrError_Memory.value + 3),

    CrError_Api_Unknown(CrError_Api.value),
    CrError_Api_Insufficient(CrError_Api.value + 1),
    CrError_Api_InvalidCalled(CrError_Api.value + 2),

    CrError_Polling_Unknown(CrError_Polling.value),
    CrError_Polling_InvalidVal_Intervals(CrError_Polling.value + 1),

    CrError_Adaptor_Unknown(CrError_Adaptor.value),
    CrError_Adaptor_InvaildProperty(CrError_Adaptor.value + 1),
    CrError_Adaptor_GetInfo(CrError_Adaptor.value + 2),
    CrError_Adaptor_Create(CrError_Adaptor.value + 3),
    CrError_Adaptor_SendCommand(CrError_Adaptor.value + 4),
    CrError_Adaptor_HandlePlugin(CrError_Adaptor.value + 5),
    CrError_Adaptor_CreateDevice(CrError_Adaptor.value + 6),
    CrError_Adaptor_EnumDecvice(CrError_Adaptor.value + 7),
    CrError_Adaptor_Reset(CrError_Adaptor.value + 8),
    CrError_Adaptor_Read(CrError_Adaptor.value + 9),
    CrError_Adaptor_Phase(CrError_Adaptor.value + 10),
    CrError_Adaptor_DataToWiaItem(CrError_Adaptor.value + 11),
    CrError_Adaptor_DeviceBusy(CrError_Adaptor.value + 12),
    CrError_Adaptor_Escape(CrError_Adaptor.value + 13),

    /**
     * CrError_Device and CrError_Application have no offset entries, so from(0x8801) or
     * from(0xC001) returns CrError_Unknown.
     */
    CrError_Device_Unknown(CrError_Device.value),

    // Warning (Notification)

    CrWarning_Unknown(0x20000),
    /**
     * Warnings use their own range starting at 0x20000, above all the error codes.
     * CrNotify_All_Download_Complete sits in this range at 0x20018.
     */
    CrWarning_Connect_Reconnected(0x20001),
    CrWarning_Connect_Reconnecting(0x20002),
    CrWarning_File_StorageFull(0x20003),
    CrWarning_SetFileName_Failed(0x20004),
    CrWarning_GetImage_Failed(0x20005),
    CrWarning_FailedToSetCWB(0x20006),
    CrWarning_NetworkErrorOccurred(0x20007),
    CrWarning_NetworkErrorRecovered(0x20008),
    CrWarning_Format_Failed(0x20009),
    CrWarning_Format_Invalid(0x2000A),
    CrWarning_Format_Complete(0x2000B),
    CrWarning_FTP_Settings_Read_Result_Invalid(0x2000C),
    CrWarning_FTP_Settings_Read_Result_OK(0x2000D),
    CrWarning_FTP_Settings_Read_Result_NG(0x2000E),
    CrWarning_FTP_Settings_Read_Result_NG_Password(0x2000F),
    CrWarning_FTP_Display_Name_List_Changed(0x20010),
    CrWarning_Exposure_Started(0x20011),
    CrWarning_DateTime_Setting_Result_Invalid(0x20012),
    CrWarning_DateTime_Setting_Result_OK(0x20013),
    CrWarning_DateTime_Setting_Result_Parameter_Error(0x20014),
    CrWarning_DateTime_Setting_Result_Exclusion_Error(0x20015),
    CrWarning_DateTime_Setting_Result_System_Error(0x20016),
    CrWarning_Frame_NotUpdated(0x20017),
    CrNotify_All_Download_Complete(0x20018),
    CrWarning_Connect_Already(0x20019),
    CrWarning_Connect_OverLimitOfDevice(0x2001A),
    CrWarning_Format_Canceled(0x2001B),

    /**
     * The codes 0x9000–0x9003 lie outside every base-plus-offset range, so none of them collides
     * with another entry.
     */
    CrError_SDK_Init(0x9000),
    CrError_Object_Null(0x9001),
    CrError_Operating(0x9002),
    /**
     * CrError_Unknown is both the fallback of from and the entry for 0x9003, so a caller cannot
     * tell an explicit 0x9003 from an unmatched code. The trailing ",;" is legal and ends the
     * entry list.
     */
    CrError_Unknown(0x9003),;

    companion object {
        @JvmStatic
        fun from(value: Int): CrError {
            // values() builds a fresh array on each call, and the scan is linear. For example,
            // from(0) returns CrError_None, from(0x8208) returns CrError_Connect_TimeOut and
            // from(0x9004) finds nothing, so it returns CrError_Unknown.
            return values().firstOrNull { it.value == value }
                ?: CrError_Unknown
        }
    }
}
