/*
 * Carries only the id of the institute whose product categories are requested.
 */
package com.talnenia.connect.admin.model.store

data class ReqProductCategory(
    var orgId: String? = null
)
