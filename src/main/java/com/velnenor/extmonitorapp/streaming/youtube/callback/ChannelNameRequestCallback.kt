/*
 * Reports a channel lookup as the channel list, an auth-state error, incompatibility, or an
 * exception.
 */
package com.velnenor.extmonitorapp.streaming.youtube.callback

import com.google.api.services.youtube.model.Channel

internal interface ChannelNameRequestCallback: YouTubeApiCallbackBase {
    fun onSuccess(channels: MutableList<Channel>)
    fun onAuthStateError()
    fun onIncompatible()
}
