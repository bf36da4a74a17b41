/*
 * Wraps the YouTube Data API client to list upcoming event broadcasts, fetch a broadcast's
 * ingestion details, create and bind a new broadcast and stream, check whether a stream id is
 * bound, and read the user's channels. Every request goes through one client built from the stored
 * access token, so updateYoutubeAccount must run again whenever that token changes. Each public
 * method blocks on the network and reports its outcome only through the callback passed in, never
 * by return value.
 */
package com.velnenor.extmonitorapp.streaming.youtube

import android.content.Context
import android.text.TextUtils
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.youtube.YouTube
import com.google.api.services.youtube.model.CdnSettings
import com.google.api.services.youtube.model.LiveBroadcast
import com.google.api.services.youtube.model.LiveBroadcastListResponse
import com.google.api.services.youtube.model.LiveStream
import com.google.api.services.youtube.model.LiveStreamContentDetails
import com.google.api.services.youtube.model.LiveStreamSnippet
import com.velnenor.extmonitorapp.streaming.youtube.callback.AddLiveEventRequestCallback
import com.velnenor.extmonitorapp.streaming.youtube.callback.ChannelNameRequestCallback
import com.velnenor.extmonitorapp.streaming.youtube.callback.CheckStreamIdCallback
import com.velnenor.extmonitorapp.streaming.youtube.callback.LiveEventDetailDataRequestCallback
import com.velnenor.extmonitorapp.streaming.youtube.callback.LiveEventRequestCallback
import com.velnenor.extmonitorapp.streaming.youtube.callback.ResultType
import com.velnenor.extmonitorapp.util.LogUtil

internal class YouTubeLiveStreamApi(context: Context) {
    private val TAG = "YouTubeLiveStreamApi"
    /**
     * Set by the init block through updateYoutubeAccount, so it is initialized before any public
     * method runs.
     */
    private lateinit var youtube: YouTube
    private val httpTransport = NetHttpTransport()
    private val jsonFactory = GsonFactory()
    /**
     * Must stay declared above the init block: Kotlin runs property initializers and init blocks
     * in textual order, and updateYoutubeAccount reads httpTransport, jsonFactory and packageName,
     * which would still be unset if declared after it.
     */
    private val packageName = context.packageName

    companion object {
        /**
         * CDN settings used only for streams created by addLiveBroadcast; rtmp matches the only
         * ingestion type getYouTubeEventDetailData accepts.
         */
        private const val CDN_FRAME_RATE = "variable"
        private const val CDN_RESOLUTION = "variable"
        private const val CDN_INGESTION_TYPE = "rtmp"
        private const val BIND_REQUEST_PART = "id"
        private const val SNIPPET_TITLE = "Stream for External monitor"
        private const val STREAM_REQUEST_PART = "snippet,cdn,contentDetails"
        private const val BROADCAST_REQUEST_PART = "snippet,status,contentDetails"

    }

    init {
        updateYoutubeAccount(context)
    }

    fun updateYoutubeAccount(context: Context) {
        // The token is captured once into the request initializer below; later changes to the
        // stored auth state reach this client only when this method is called again.
        val authState = YoutubeAuthManager.getInstance(context).loadAuthState()
        val accessToken = authState.accessToken
        youtube = YouTube.Builder(
            httpTransport, jsonFactory
        ) { request ->
            request?.headers?.authorization = "Bearer $accessToken"
        }.setApplicationName(packageName).build()
    }

    /**
     * Pages through upcoming event broadcasts, 50 per request, keeping only those already bound to
     * a stream. After each page that has a next page, onSuccess gets the same growing list with
     * true; after the last page it gets that list with false. An exception or an empty page on any
     * request ends the loop with onException or onNoData instead, even if earlier pages were
     * already delivered.
     */
    fun requestLiveEvent(callback: LiveEventRequestCallback) {
        LogUtil.d(TAG, "requestLiveEvent")
        val eventList = ArrayList<YouTubeEventData>()
        val broadcasts = youtube.liveBroadcasts().list(listOf("id", "snippet", "contentDetails", "status"))
        broadcasts.broadcastStatus = "upcoming"
        broadcasts.broadcastType = "event"
        broadcasts.maxResults = 50L
        do {
            val response: LiveBroadcastListResponse
            try {
                response = broadcasts.execute()
            } catch (ex: Exception) {
                callback.onException(ex)
                return
            }
            val broadcastsList = response.items
            if (broadcastsList.isEmpty()) {
                callback.onNoData()
                return
            }
            broadcastsList.forEach {
                //Only send event that able to stream.
                if (it.contentDetails.boundStreamId != null) {
                    val event = YouTubeEventData()
                    event.title = it.snippet.title
                    event.broadcast = it
                    eventList.add(event)
                }
            }
            // The while condition below reads this val; Kotlin lets a do-while condition see
            // variables declared in the loop body.
            val nextPage = response.nextPageToken
            if (nextPage != null) {
                broadcasts.pageToken = nextPage
                callback.onSuccess(eventList, true)
            }
        } while (nextPage != null)
        callback.onSuccess(eventList, false)
    }

    /**
     * Builds a fresh event from event.broadcast, adding its bound stream's rtmps address and
     * stream key. A null broadcast returns without any callback. When fetchIngestionInfo finds no
     * stream it still reports onSuccess with address and key left null; a non-rtmp ingestion type
     * reports onNotSupport and nothing else.
     */
    fun getYouTubeEventDetailData(
        event: YouTubeEventData,
        callback: LiveEventDetailDataRequestCallback
    ) {
        val broadcast = event.broadcast
        if (broadcast != null) {
            val data = YouTubeEventData()
            data.broadcast = event.broadcast
            data.streamId = broadcast.contentDetails.boundStreamId
            data.title = broadcast.snippet.title
            try {
                val bindStreamId = broadcast.contentDetails.boundStreamId
                val cdn = fetchIngestionInfo(bindStreamId)
                if (cdn != null) {
                    if (!cdn.ingestionType.equals("rtmp")) {
                        callback.onNotSupport()
                        return
                    }
                    data.rtmpsIngestionAddress = cdn.ingestionInfo.rtmpsIngestionAddress
                    data.streamKeyName = cdn.ingestionInfo.streamName
                }
                callback.onSuccess(data)
            } catch (ex: Exception) {
                callback.onException(ex)
            }
        }
    }

    /**
     * Creates a broadcast, then a stream, then binds them; the bind needs the ids returned by both
     * inserts, so this order is fixed. The ingestion address, key and stream id come from the
     * stream returned by insert, while the title comes from the caller's broadcast. Any exception
     * from any step goes to onException, and inserts that already succeeded stay in effect.
     */
    fun addLiveBroadcast(liveBroadcast: LiveBroadcast, callBack: AddLiveEventRequestCallback) {
        try {
            val returnBroadcast = youtube.liveBroadcasts()
                .insert(listOf(BROADCAST_REQUEST_PART), liveBroadcast)
                .execute()
            val snippet = LiveStreamSnippet()
            snippet.title = SNIPPET_TITLE
            val cdn = CdnSettings()
            cdn.frameRate = CDN_FRAME_RATE
            cdn.resolution = CDN_RESOLUTION
            cdn.ingestionType = CDN_INGESTION_TYPE
            val contentDetails = LiveStreamContentDetails()
            contentDetails.setIsReusable(false)
            val liveStream = LiveStream()
            liveStream.snippet = snippet
            liveStream.cdn = cdn
            liveStream.contentDetails = contentDetails
            val returnLiveStream = youtube.liveStreams()
                .insert(listOf(STREAM_REQUEST_PART), liveStream)
                .execute()
            val liveBroadcastBind =
                youtube.liveBroadcasts().bind(returnBroadcast.id, listOf(BIND_REQUEST_PART))
            liveBroadcastBind.streamId = returnLiveStream.id
            liveBroadcastBind.execute()
            val youtubeEvent = YouTubeEventData()
            youtubeEvent.title = liveBroadcast.snippet.title
            youtubeEvent.rtmpsIngestionAddress =
                returnLiveStream.cdn.ingestionInfo.rtmpsIngestionAddress
            youtubeEvent.streamKeyName = returnLiveStream.cdn.ingestionInfo.streamName
            youtubeEvent.streamId = returnLiveStream.id
            callBack.onSuccess(youtubeEvent)
        } catch (e: Exception) {
            callBack.onException(e)
        }
    }

    /**
     * Searches bound stream ids of upcoming, then active, event broadcasts for targetId. The
     * upcoming pass gets a null callback, so its errors are silent and any failure just moves on
     * to the active pass, which reports its own error result or exception. A match in either pass
     * reports SUCCESS; an empty or null targetId fails at once with ERROR_TARGET_ID_EMPTY.
     */
    fun checkBoundStreamId(targetId: String?, callback: CheckStreamIdCallback) {
        if (TextUtils.isEmpty(targetId)) {
            callback.onResult(ResultType.ERROR_TARGET_ID_EMPTY)
            return
        }
        if (checkStreamId("upcoming", targetId, null)) {
            callback.onResult(ResultType.SUCCESS)
            return
        }
        if (checkStreamId("active", targetId, callback)) {
            callback.onResult(ResultType.SUCCESS)
            return
        }
    }

    /**
     * A null or empty channel list, including a null anywhere in the safe-call chain, reports
     * onIncompatible; an exception reports onException and skips that.
     */
    fun requestChannelName(callback: ChannelNameRequestCallback) {
        try {
            val channels = youtube.channels()?.list(listOf("snippet"))?.setMine(true)?.execute()?.items
            if (!channels.isNullOrEmpty()) {
                callback.onSuccess(channels)
                return
            }
        } catch (ex: Exception) {
            callback.onException(ex)
            return
        }
        callback.onIncompatible()
    }

    /**
     * Returns true at the first broadcast of the given status whose boundStreamId equals targetId,
     * reading pages of 50. When a callback is given it receives ERROR_LIST_EMPTY for an empty
     * page, ERROR_NO_MATCH after the last page, or the exception, and false is returned in each of
     * those cases.
     */
    private fun checkStreamId(
        type: String,
        targetId: String?,
        callback: CheckStreamIdCallback?
    ): Boolean {
        val broadcasts = youtube.liveBroadcasts().list(arrayListOf("contentDetails"))
        broadcasts.broadcastStatus = type
        broadcasts.broadcastType = "event"
        broadcasts.maxResults = 50
        do {
            val response: LiveBroadcastListResponse
            try {
                response = broadcasts.execute()
            } catch (ex: Exception) {
                callback?.onException(ex)
                return false
            }
            val broadcastsList = response.items
            if (broadcastsList.isEmpty()) {
                callback?.onResult(ResultType.ERROR_LIST_EMPTY)
                return false
            }
            for (broadcast in broadcastsList) {
                // Map-style access yields null for a broadcast with no bound stream, which never
                // matches here because checkBoundStreamId rejects a null or empty targetId first.
                if (broadcast.contentDetails["boundStreamId"] == targetId) {
                    return true
                }
            }
            val nextPage = response.nextPageToken
            if (nextPage != null) {
                broadcasts.pageToken = nextPage
            }
        } while (nextPage != null)
        callback?.onResult(ResultType.ERROR_NO_MATCH)
        return false
    }

    /**
     * Looks up a single stream by id and returns its CDN settings, or null when no stream has that
     * id; exceptions from execute propagate to the caller.
     */
    private fun fetchIngestionInfo(streamId: String): CdnSettings? {
        val liveStreams = youtube.liveStreams().list(arrayListOf("cdn"))
        liveStreams.id = arrayListOf(streamId)
        val response = liveStreams.execute()
        val responseList = response.items
        if (responseList.isEmpty()) return null

        return responseList[0].cdn
    }

}
