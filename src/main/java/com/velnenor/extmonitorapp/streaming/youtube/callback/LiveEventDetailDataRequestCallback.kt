/*
 * Receives one event's detail data, a not-supported signal, or an exception from the detail
 * request.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

import com.velnenor.extmonitorapp.streaming.youtube.YouTubeEventData

internal interface LiveEventDetailDataRequestCallback: YouTubeApiCallbackBase {
    fun onSuccess(eventData: YouTubeEventData)
    fun onNotSupport()
}
