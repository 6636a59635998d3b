/*
 * String keys collected in one object so that every caller reuses exactly the same spelling for
 * parameter names and stored values.
 */
package com.talnenia.marketplace.utils

object Constants {

    const val PARAM_JITSI_ID = "jitsiId"

    const val LAST_LECTURE_AVAILABLE = "is_LAST_LECT_AVAILABLE"

    const val LAST_LECTURE_COURSE_NAME = "LAST_LECT_CPURSE_NAME"

    const val LAST_LECTURE_NAME = "last_lecture_name"

    const val LAST_LECTURE_COURSE_ID = "last_lecture_course_id"

    const val LAST_LECTURE_IMG_URL = "last_lecture_image_url"

    const val PARAM_JITSI_MEETING_ID = "meetingId"

    /**
     * These keys contain spaces and must be matched character for character wherever they are
     * written or read.
     */
    const val PARAM_COURSE_ID = "course id"
    const val PARAM_SECTION_NUMBER = "section numbr"

    /**
     * This is declared val rather than const, so it is not a compile-time constant and cannot be
     * used as an annotation argument.
     */
    val KEY_ORG_NAME = "orgName"

    const val KEY_ADDRESS = "Address"

    const val KEY_PACKAGE_SUMMARY = "pacakge summary"

}
