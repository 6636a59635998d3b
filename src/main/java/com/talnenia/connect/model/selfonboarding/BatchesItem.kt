/*
 * One batch with _id, name and orgName. isSelected is a mutable flag that defaults to false when
 * its key is absent and is serialized with the other fields.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BatchesItem(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("orgName")
    var orgName: String? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean = false
) : Serializable
