/*
 * One follower entry whose only data is the name inside the nested by object.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FollowersItem(
    @SerializedName("by")
    var by: By? = null
) : Serializable {
    class By(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
