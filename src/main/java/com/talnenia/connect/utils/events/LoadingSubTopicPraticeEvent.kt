package com.talnenia.connect.utils.events

/** Sub-topic practice questions are loading. */
class LoadingSubTopicPraticeEvent
