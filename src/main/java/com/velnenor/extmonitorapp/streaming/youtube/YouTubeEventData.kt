/*
 * Holds one YouTube live event: bound stream id, stream key name, rtmps ingestion address, title
 * and source broadcast.
 */
package com.velnenor.extmonitorapp.streaming.youtube

import com.google.api.services.youtube.model.LiveBroadcast

data class YouTubeEventData(
    var streamId: String? = null,
    var streamKeyName: String? = null,
    var rtmpsIngestionAddress: String? = null,
    var title: String? = null,
    var broadcast: LiveBroadcast? = null
)
