package com.talnenia.connect.model.marketplace

/** A store package with its sections, as the course screens show it. */
data class DetailsData(
    val id: String?,
    val title: String?,
    val slug: String?,
    val imported: Boolean?,
    val is_purchased: Boolean,
    val image_gallery: ImageGallery,
    val sections: List<Section>,
    val type: String?,
    val description: String?,
    val collect_address: Boolean? = false,
    val price: Double? = null,
    val payable_cost: Double? = null
)
