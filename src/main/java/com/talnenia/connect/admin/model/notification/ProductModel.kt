package com.talnenia.connect.admin.model.notification

/** A batch or course a notification can be aimed at; isMarked is the user's tick. */
data class ProductModel(
    val _id: String? = null,
    val name: String? = null,
    var isMarked: Boolean? = null
)
