/*
 * Carries only the id of the institute whose recommended products are requested.
 */
package com.talnenia.connect.admin.model.store

data class ReqRecommendedProducts(
    var orgId: String? = null
)
