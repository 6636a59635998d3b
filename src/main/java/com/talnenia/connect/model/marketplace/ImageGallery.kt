package com.talnenia.connect.model.marketplace

/** Images of a store product; the screens show the cover. */
data class ImageGallery(
    val cover_image: String?
)
