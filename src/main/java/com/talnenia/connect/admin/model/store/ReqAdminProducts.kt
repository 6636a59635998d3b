/*
 * Carries only the id of the institute whose store products are requested.
 */
package com.talnenia.connect.admin.model.store

data class ReqAdminProducts(
    var orgId: String? = null
)
