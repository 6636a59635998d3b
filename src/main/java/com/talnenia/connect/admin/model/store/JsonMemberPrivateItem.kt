package com.talnenia.connect.admin.model.store

import java.io.Serializable

/** A store product; courses holds the ids of the courses it sells. */
data class JsonMemberPrivateItem(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val price: Double? = null,
    val gallery: List<GalleryItem?>? = null,
    val productCategory: ProductCategory? = null,
    val courses: List<String>? = null
) : Serializable {
    data class ProductCategory(
        val id: String? = null,
        val name: String? = null
    ) : Serializable
}
