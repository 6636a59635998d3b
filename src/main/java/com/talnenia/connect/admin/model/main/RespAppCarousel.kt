package com.talnenia.connect.admin.model.main

/** A marketing poster the home screen shows full screen until it is closed. */
data class RespAppCarousel(
    val id: String? = null,
    val imageUrl: String? = null
)
