/*
 * Challenge record with _id, avatar, name, type, pType and pId, each a nullable string bound by
 * @SerializedName to its JSON key. It is Serializable, so Java serialization can write it.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PostChallengeModel(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("avatar")
    var avatar: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("pType")
    var pType: String? = null,
    @SerializedName("pId")
    var pId: String? = null
) : Serializable
