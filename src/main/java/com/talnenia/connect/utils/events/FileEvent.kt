package com.talnenia.connect.utils.events

/** Asks for a file to be picked. */
class FileEvent
