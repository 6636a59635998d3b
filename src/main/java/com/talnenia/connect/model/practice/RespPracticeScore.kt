package com.talnenia.connect.model.practice

/** The practice score of a chapter, under the name the score screen casts to; the adapter names it RespPrcaticeScore. */
typealias RespPracticeScore = RespPrcaticeScore
