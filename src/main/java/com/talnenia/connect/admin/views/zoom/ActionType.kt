package com.talnenia.connect.admin.views.zoom

/** What an options sheet acts on: a content file (downloadable or view-only), a video section or a lecture. */
enum class ActionType {
    CONTENT,
    VIEWABLE_CONTENT,
    SECTION,
    LECTURE
}
