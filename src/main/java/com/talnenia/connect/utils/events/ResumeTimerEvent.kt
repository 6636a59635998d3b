package com.talnenia.connect.utils.events

/** Resumes the quiz timer. */
class ResumeTimerEvent
