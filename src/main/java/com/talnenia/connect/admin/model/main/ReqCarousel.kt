/*
 * Holds the role, institute, platform, placement and type of a carousel request.
 */
package com.talnenia.connect.admin.model.main

data class ReqCarousel(
    var role: Int? = null,
    var orgId: String? = null,
    var platform: String? = null,
    var placement: String? = null,
    var type: String? = null
)
