/*
 * Receives a page of events with an isNext flag, a no-data signal, or an exception from the
 * request.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

import com.velnenor.extmonitorapp.streaming.youtube.YouTubeEventData

internal interface LiveEventRequestCallback: YouTubeApiCallbackBase {
    fun onSuccess(eventList: ArrayList<YouTubeEventData>, isNext: Boolean)
    fun onNoData()
}
