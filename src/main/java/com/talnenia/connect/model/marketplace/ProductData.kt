/*
 * Holds one marketplace product as Gson decodes it from JSON; almost every field is nullable, so
 * keys missing from the payload come through as null.
 */
package com.talnenia.connect.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the identifier from the JSON key "_id", or from "id" when that key appears instead.
 */
data class ProductData(
    
    @SerializedName(value = "_id", alternate = ["id"])
    val _id: String?,
    val book_details: ProductBookDetails?,
    val committed: Boolean?,
    val courses: List<String>?,
    val created_at: String?,
    val description: String?,
    val duration_days: Int?,
    val image_gallery: ImageGallery?,
    val imported: Boolean? = false,
    val orgId: String?,
    val payable_cost: Double?,
    val price: Double?,
    val progress: Int?,
    val summary: Summary,
    val sections: List<String>?,
    val title: String?,
    val type: String?
)
