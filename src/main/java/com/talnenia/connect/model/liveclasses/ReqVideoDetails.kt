/*
 * Without SerializedName, Gson uses the property name classId as the JSON key.
 */
package com.talnenia.connect.model.liveclasses

data class ReqVideoDetails(
    var classId: String? = null
)
