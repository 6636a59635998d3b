/*
 * Each meeting carries its meeting number, password, times and the parents it includes, besides
 * its status.
 */
package com.talnenia.connect.admin.model.parent

/** A call with parents; meetingStatus is accepted, pending or rejected. */
data class RespFetchAllScheduledMeetings(
    val _id: String? = null,
    val meetingNumber: String? = null,
    val password: String? = null,
    val parentIds: List<Parent>? = null,
    val studentName: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val meetingStatus: String? = null
) {
    /**
     * A parent included in the meeting, by id and display name.
     */
    data class Parent(
        val parentId: String? = null,
        val parentName: String? = null
    )
}
