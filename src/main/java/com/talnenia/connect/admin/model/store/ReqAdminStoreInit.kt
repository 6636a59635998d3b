/*
 * Starts the institute's purchase of the one product named by productId.
 */
package com.talnenia.connect.admin.model.store

data class ReqAdminStoreInit(
    var orgId: String? = null,
    var productId: String? = null
)
