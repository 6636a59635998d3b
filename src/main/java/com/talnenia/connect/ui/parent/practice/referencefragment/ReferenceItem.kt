package com.talnenia.connect.ui.parent.practice.referencefragment

/** One reference of a sub-topic: a video or a content file, with its link. */
class ReferenceItem {
    var title: String = ""
    var type: String = ""
    var url: String = ""
}
