package com.talnenia.connect.utils.events

/** An answer was stored for the question at position. */
class FirebusStoreEvent(val position: Int)
