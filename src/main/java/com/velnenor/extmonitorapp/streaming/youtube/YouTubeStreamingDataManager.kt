/*
 * Holds one shared set of YouTube streaming state per process: the API wrapper, fetched events and
 * channels, the chosen event, the auth status and a next-page flag. getInstance creates it lazily,
 * and callers read and replace each field through plain getters and setters that are not
 * synchronized.
 */
package com.velnenor.extmonitorapp.streaming.youtube

import android.content.Context
import com.google.api.services.youtube.model.Channel

internal class YouTubeStreamingDataManager(context: Context) {
    companion object {
        @Volatile
        private var instance: YouTubeStreamingDataManager? = null

        fun getInstance(context: Context): YouTubeStreamingDataManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from building two
            // instances. The auth manager instance is obtained first, inside the lock, before the
            // API wrapper loads the auth state from it.
            return instance ?: synchronized(this) {
                YoutubeAuthManager.getInstance(context)
                instance ?: YouTubeStreamingDataManager(context).also { instance = it }
            }
        }
    }

    enum class AuthStatus {
        NONE,
        SUCCESS,
        REQUEST_ERROR,
        JSON_RESPONSE_ERROR,
        AUTH_ERROR,
    }

    private var streamApi = YouTubeLiveStreamApi(context)
    private var eventList = ArrayList<YouTubeEventData>()
    private var channelList = emptyList<Channel>()
    private var selectEvent = YouTubeEventData()
    private var authStatus = AuthStatus.NONE
    private var isNext = true

    fun getStreamApi(): YouTubeLiveStreamApi {
        return streamApi
    }

    fun setStreamApi(api: YouTubeLiveStreamApi) {
        streamApi = api
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * caller.
     */
    fun getEventList(): ArrayList<YouTubeEventData> {
        return eventList
    }

    fun setEventList(youtubeEventList: ArrayList<YouTubeEventData>) {
        eventList = youtubeEventList
    }

    fun getChannelList(): List<Channel> {
        return channelList
    }

    fun setChannelList(channels: List<Channel>) {
        channelList = channels
    }

    fun getSelectEvent(): YouTubeEventData {
        return selectEvent
    }

    fun setSelectEvent(event: YouTubeEventData) {
        selectEvent = event
    }

    fun getAuthStatus(): AuthStatus {
        return authStatus
    }

    fun setAuthStatus(status: AuthStatus) {
        authStatus = status
    }

    fun isNext(): Boolean {
        return isNext
    }

    fun setNext(value: Boolean) {
        isNext = value
    }

    /**
     * Rebuilds the wrapper's client so later requests send the currently stored access token.
     */
    fun updateYoutubeAccount(context: Context) {
        streamApi.updateYoutubeAccount(context)
    }
}
