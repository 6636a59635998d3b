/*
 * Profile update body: a top-level name plus an Extras object that is serialized as a nested JSON
 * object.
 */
package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqUpdateProfile(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("extras")
    var extras: Extras? = null
) : Serializable
