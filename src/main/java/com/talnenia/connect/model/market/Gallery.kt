/*
 * One gallery image, holding the string under the imageURL key.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Gallery(
    @SerializedName("imageURL")
    var imageURL: String? = null
) : Serializable
