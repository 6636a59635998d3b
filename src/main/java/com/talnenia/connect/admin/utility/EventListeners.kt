package com.talnenia.connect.admin.utility

import android.content.Context

/**
 * The callback that lists, sheets and dialogs hand a tap back through. Every member has an empty
 * default, so each caller overrides only the ones its view reports.
 */
interface EventListeners {
    fun click() {}
    fun click(pos: Int) {}
    fun click(pos: Int, flag: Int) {}
    fun onItemClick(position: Int) {}
    fun onItemClick(itemClick: ItemClickEvent, context: Context) {}
    fun onViewRefresh(position: Int) {}
    fun onPositiveClicked(response: String?) {}
    fun onFullScreen(videoId: String, second: Float) {}
    fun onEvent() {}
    fun onButtonClicked(filterValue: Int) {}
}
