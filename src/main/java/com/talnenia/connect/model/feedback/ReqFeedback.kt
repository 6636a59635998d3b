package com.talnenia.connect.model.feedback

import com.google.gson.annotations.SerializedName

class ReqFeedback(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("comment")
    var comment: String? = null,
    @SerializedName("feedbackType")
    var feedbackType: String? = null,
    @SerializedName("feedbackableId")
    var feedbackableId: String? = null,
    @SerializedName("source")
    var source: String? = null,
    @SerializedName("rating")
    var rating: String? = null,
    @SerializedName("resolution")
    var resolution: String? = null
)
