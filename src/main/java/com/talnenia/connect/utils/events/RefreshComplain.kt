package com.talnenia.connect.utils.events

/** Asks the complaints list to reload. */
class RefreshComplain
