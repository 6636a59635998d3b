package com.talnenia.connect.views.doubt

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Keeps the last row of the asked-doubts list that is on screen, read through the layout manager. */
class NewAskDoubtScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    var lastVisible = RecyclerView.NO_POSITION
        private set

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        lastVisible = layoutManager.findLastVisibleItemPosition()
    }
}
