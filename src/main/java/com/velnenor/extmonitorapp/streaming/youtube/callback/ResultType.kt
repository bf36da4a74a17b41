/*
 * Outcome codes: SUCCESS plus ten error kinds covering auth, I/O, token, empty target or list, no
 * match, time-out and unsupported cases.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

internal enum class ResultType {
    SUCCESS,
    ERROR_AUTH,
    ERROR_AUTH_OTHER,
    ERROR_DATA_IO,
    ERROR_TOKEN,
    ERROR_GENERAL,
    ERROR_TARGET_ID_EMPTY,
    ERROR_LIST_EMPTY,
    ERROR_NO_MATCH,
    ERROR_TIME_OUT,
    ERROR_NOT_SUPPORT
}
