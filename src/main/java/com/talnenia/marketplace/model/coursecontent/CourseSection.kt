package com.talnenia.marketplace.model.coursecontent

import com.talnenia.connect.model.marketplace.Content

/** A course section as the course player lists it: its name and its (flattened) contents. */
data class CourseSection(val name: String?, val contents: List<Content>)
