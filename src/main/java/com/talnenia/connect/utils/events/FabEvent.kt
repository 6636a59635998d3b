package com.talnenia.connect.utils.events

/** The floating button was pressed. */
class FabEvent
