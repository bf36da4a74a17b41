/*
 * Receives the created event's data when adding a live event succeeds, or an exception otherwise.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

import com.velnenor.extmonitorapp.streaming.youtube.YouTubeEventData

internal interface AddLiveEventRequestCallback: YouTubeApiCallbackBase {
    fun onSuccess(eventData: YouTubeEventData)
}
