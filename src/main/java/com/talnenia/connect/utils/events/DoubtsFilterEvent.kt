package com.talnenia.connect.utils.events

/** The filter chosen for the doubts list: subject, chapter and question type. */
class DoubtsFilterEvent(val sub: String, val chapt: String, val ques: String)
