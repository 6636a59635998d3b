package com.talnenia.connect.data.model.user

/** A subject and the student's percentile in it. */
class Performance(var subject: String, var percentile: Int)
