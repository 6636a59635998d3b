package com.talnenia.connect.admin.model.store

/** The recommended-products screens name the same product image this way. */
typealias GalleryItemNew = GalleryItem
