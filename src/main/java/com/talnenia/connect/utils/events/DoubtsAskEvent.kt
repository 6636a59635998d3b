package com.talnenia.connect.utils.events

/** A doubt was asked. */
class DoubtsAskEvent
