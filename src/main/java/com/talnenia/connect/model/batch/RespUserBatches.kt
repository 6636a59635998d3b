package com.talnenia.connect.model.batch

import com.google.gson.annotations.SerializedName

class RespUserBatches(
    @SerializedName("batches")
    var batches: Batches? = null
) {
    class Batches(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("_id")
        var _id: String? = null
    )

}
