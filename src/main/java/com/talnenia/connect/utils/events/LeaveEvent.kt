package com.talnenia.connect.utils.events

/** The user leaves the current screen's flow. */
class LeaveEvent
