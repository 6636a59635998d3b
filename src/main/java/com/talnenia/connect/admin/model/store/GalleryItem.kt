package com.talnenia.connect.admin.model.store

import java.io.Serializable

/** A product image. */
data class GalleryItem(
    var imageURL: String? = null
) : Serializable
