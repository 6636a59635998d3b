/*
 * Wraps a list of RespCarousel slides under a single data field.
 */
package com.talnenia.connect.admin.model.main

data class RespNewCarousel(
    val data: List<RespCarousel>? = null
)
