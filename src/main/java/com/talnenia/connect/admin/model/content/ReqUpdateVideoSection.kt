/*
 * Carries a new name and the videoDetailsId it applies to.
 */
package com.talnenia.connect.admin.model.content

data class ReqUpdateVideoSection(
    var name: String? = null,
    var videoDetailsId: String? = null
)
