/*
 * One subject paired with its list of ChaptersItem results; either may be null.
 */
package com.talnenia.connect.model.chapteranalysismodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespChapterAnalysis(
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("chapters")
    var chapters: List<ChaptersItem>? = null
) : Serializable
