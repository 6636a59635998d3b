/*
 * Carries an event's title, description, time, batch ids and visibility, a schedule start and end
 * alongside the isScheduleEnabled flag, and a date title and colour.
 */
package com.talnenia.connect.admin.model.event

data class ReqEventCreate(
    var eventBatches: List<String>? = null,
    var isScheduleEnabled: Boolean? = null,
    var scheduleStartTime: String? = null,
    var eventDateColour: String? = null,
    var scheduleEndTime: String? = null,
    var eventDescription: String? = null,
    var eventTime: String? = null,
    var eventTitle: String? = null,
    var eventVisibility: Boolean? = null,
    var eventDateTitle: String? = null,
    var organizationId: String? = null
)
