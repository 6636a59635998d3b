package com.talnenia.connect.admin.model.store

import java.io.Serializable

/** A product recommended to the institute. */
data class RespRecommendedProducts(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val price: Double? = null,
    val gallery: List<GalleryItemNew?>? = null
) : Serializable
