package com.talnenia.connect.utils.events

/** The profile was updated. */
class ProfileUpdateEvent
