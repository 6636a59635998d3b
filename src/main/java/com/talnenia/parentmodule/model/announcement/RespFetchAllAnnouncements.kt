/*
 * Response model for a list of announcements. Each property has a default, so missing data starts
 * as an empty string, false, zero or an empty list.
 */
package com.talnenia.parentmodule.model.announcement

data class RespFetchAllAnnouncements(
    var announcements: List<Announcement>? = listOf()
) {

    /**
     * Because every property has a default, Kotlin also generates a no-argument constructor, so
     * Announcement() builds an all-default record.
     */
    data class Announcement(
        var __v: Int? = 0,
        var _id: String? = "",
        var batches: List<String>? = listOf(),
        var content: String? = "",
        var created_at: String? = "",
        var deletedAt: String? = "",
        var isParent: Boolean? = false,
        var organisationId: String? = "",
        var priority: Boolean? = false,
        var updated_at: String? = "",
        var userId: String? = ""
    )
}
