package com.talnenia.connect.admin.model.main

/** A promotional slide: its image, and where a tap leads (a web page or a package). */
data class RespCarousel(
    val _id: String? = null,
    val imageUrl: String? = null,
    val destinationType: String? = null,
    val webUrl: String? = null,
    val packageId: String? = null
)
