/*
 * One product category: the id that ReqAddStoreProduct sends, and its name.
 */
package com.talnenia.connect.admin.model.store

data class RespProductCategory(
    val id: String? = null,
    val name: String? = null
)
