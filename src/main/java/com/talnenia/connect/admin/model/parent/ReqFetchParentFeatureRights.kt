/*
 * Carries only the id of the institute whose parent feature rights are requested.
 */
package com.talnenia.connect.admin.model.parent

data class ReqFetchParentFeatureRights(
    var orgId: String? = null
)
