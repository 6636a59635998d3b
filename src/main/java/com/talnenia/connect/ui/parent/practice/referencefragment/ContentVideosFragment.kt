package com.talnenia.connect.ui.parent.practice.referencefragment

/** The videos of a sub-topic (argument "subtopic"). */
class ContentVideosFragment : ContentFragment() {
    override val type = "video"
}
