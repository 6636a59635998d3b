/*
 * Creates a store product; productCategory is a plain id string here, unlike the ProductCategory
 * object that products come back with.
 */
package com.talnenia.connect.admin.model.store

data class ReqAddStoreProduct(
    var courses: List<String>? = null,
    var title: String? = null,
    var description: String? = null,
    var price: Double? = null,
    var gallery: List<Gallery>? = null,
    var orgId: String? = null,
    var productCategory: String? = null,
    var studentPayable: Boolean? = null
)
