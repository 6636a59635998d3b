/*
 * Names the product to delete and the institute that owns it.
 */
package com.talnenia.connect.admin.model.store

data class ReqDeleteProduct(
    var orgId: String? = null,
    var productId: String? = null
)
