package com.talnenia.connect.utils.events

/** Practice questions are loading. */
class LoadingPracticeEvent
