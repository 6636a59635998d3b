package com.talnenia.connect.admin.model.quiz

/** A quiz's schedule in each batch it is published to. */
class ResQuizByBatch : ArrayList<ResQuizByBatchItem>()
