package com.talnenia.connect.admin.model.store

/** The add-product screen names the same product image this way. */
typealias Gallery = GalleryItem
