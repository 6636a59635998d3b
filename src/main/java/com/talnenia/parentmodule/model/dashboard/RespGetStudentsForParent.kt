/*
 * Student entry in which only isSelected is non-nullable; it defaults to false, while the other
 * fields may be null.
 */
package com.talnenia.parentmodule.model.dashboard

data class RespGetStudentsForParent(
    var active: Boolean? = false,
    var userId: String? = "",
    var userName: String? = "",
    var avatar: String? = "",
    var isSelected: Boolean = false
)
