package com.talnenia.connect.admin.model.leads

/** Leads of the institute, all of them or only the given lead types; or one new lead to add. */
data class ReqLeads(
    val orgId: String? = null,
    val leadTypes: List<String>? = null,
    val name: String? = null,
    val contact: String? = null,
    val leadType: String? = null
)
