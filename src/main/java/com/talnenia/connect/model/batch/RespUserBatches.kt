/*
 * batches holds a single Batches object with name and _id, not a list, so the JSON must carry one
 * object there.
 */
package com.talnenia.connect.model.batch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespUserBatches(
    @SerializedName("batches")
    var batches: Batches? = null
) : Serializable {
    class Batches(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("_id")
        var _id: String? = null
    ) : Serializable

}
