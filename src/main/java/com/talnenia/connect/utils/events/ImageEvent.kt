package com.talnenia.connect.utils.events

/** Asks for an image to be picked. */
class ImageEvent
