/*
 * One video entry: name, id, thumbnailUrl, and files, which is read as a single String rather than
 * a list.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespAllVideos(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("files")
    var files: String? = null,
    @SerializedName("thumbnailUrl")
    var thumbnailUrl: String? = null,
    @SerializedName("id")
    var id: String? = null
) : Serializable
