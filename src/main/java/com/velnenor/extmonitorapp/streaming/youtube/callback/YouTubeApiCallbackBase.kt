/*
 * Gives each extending callback interface a shared onException route for failed calls.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

internal interface YouTubeApiCallbackBase {
    fun onException(ex: Exception)
}
