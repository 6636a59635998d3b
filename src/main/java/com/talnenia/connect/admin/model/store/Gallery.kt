package com.talnenia.connect.admin.model.store

/** An uploaded product image. */
data class Gallery(
    var imageURL: String? = null
)
