/*
 * Gson model of one live class, with each field read from the JSON key named in its annotation.
 * Times come as start_time and endsAt Strings, along with a title, topic and description. Meeting
 * details arrive both as zoom_* fields and as url, join_url, room_name, jitsi_id, cid, meetingId
 * and password.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable with a null default except recurring and isRupifiLive, which are plain
 * Booleans that read false when absent. is_zoom is a val, so code cannot reassign it after
 * construction.
 */
class LiveClasses(
    @SerializedName("start_time")
    var start_time: String? = null,
    @SerializedName("is_zoom")
    val is_zoom: Boolean? = null,
    @SerializedName("hosted_meeting")
    var hosted_meeting: Boolean? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("zoom_id")
    var zoom_id: String? = null,
    @SerializedName("zoom_meeting_id")
    var zoom_meeting_id: String? = null,
    @SerializedName("zoom_password")
    var zoom_password: String? = null,
    @SerializedName("jitsi_id")
    var jitsi_id: String? = null,
    @SerializedName("cid")
    var cid: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("room_name")
    var room_name: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("zoom_email")
    var zoom_email: String? = null,
    @SerializedName("cosmosInstituteId")
    var cosmosInstituteId: String? = null,
    @SerializedName("meetingId")
    var meetingId: String? = null,
    @SerializedName("topic")
    var topic: String? = null,
    @SerializedName("join_url")
    var join_url: String? = null,
    @SerializedName("endsAt")
    var endsAt: String? = null,
    @SerializedName("password")
    var password: String? = null,
    @SerializedName("recurring")
    var recurring: Boolean = false,
    @SerializedName("isRupifiLive")
    var isRupifiLive: Boolean = false
) : Serializable
