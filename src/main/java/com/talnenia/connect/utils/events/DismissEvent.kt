package com.talnenia.connect.utils.events

/** Tells the screen under a sheet that it closed; flag tells why (e.g. 1 success, 2 failure). */
class DismissEvent(val flag: Int)
