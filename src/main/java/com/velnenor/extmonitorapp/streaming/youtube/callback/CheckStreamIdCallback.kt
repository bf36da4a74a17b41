/*
 * Delivers a stream ID check as one ResultType, with thrown errors going to onException.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

internal interface CheckStreamIdCallback: YouTubeApiCallbackBase {
    fun onResult(result: ResultType)
}
