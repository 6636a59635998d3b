/*
 * Holds one event's title, description, schedule start and end, and links for faculty and
 * students.
 */
package com.talnenia.connect.admin.model.event

data class RespViewEvents(
    val _id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val scheduleStart: String? = null,
    val scheduleEnd: String? = null,
    val descriptionLink: DescriptionLink? = null
)
