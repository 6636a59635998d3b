/*
 * One store category holding only its name, which is null if absent.
 */
package com.talnenia.connect.model.publicstore

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespCategories(
    @SerializedName("name")
    var name: String? = null
) : Serializable
