package com.talnenia.connect.admin.model.store

import java.io.Serializable

data class GalleryItemNew(
    val imageURL: String? = null
) : Serializable
