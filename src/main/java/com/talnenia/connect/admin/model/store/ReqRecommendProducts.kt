package com.talnenia.connect.admin.model.store

/** Recommends products to the students of batches. */
data class ReqRecommendProducts(
    var batches: List<String>? = null,
    var orgId: String? = null,
    var products: List<String>? = null
)
