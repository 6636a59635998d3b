package com.talnenia.connect.admin.model.store

import java.io.Serializable

data class GalleryItem(
    val imageURL: String? = null
) : Serializable
