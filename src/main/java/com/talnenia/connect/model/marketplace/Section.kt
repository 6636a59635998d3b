package com.talnenia.connect.model.marketplace

/** A section of a course package with its contents (videos, files, quizzes, live classes, sub-sections). */
data class Section(
    val _id: String?,
    val contents: List<Content>?,
    val name: String?
)
