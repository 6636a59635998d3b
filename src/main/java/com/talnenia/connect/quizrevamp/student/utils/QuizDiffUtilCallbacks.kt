/*
 * Lets DiffUtil compare two option lists, treating a null list as empty.
 */
package com.talnenia.connect.quizrevamp.student.utils

import androidx.recyclerview.widget.DiffUtil
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem

/** Compares two option lists by id, and their contents by value, correctness and the marked state. */
class QuizDiffUtilCallbacks(private val oldList: List<OptionsItem?>?, private val newList: List<OptionsItem?>?) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList?.size ?: 0

    override fun getNewListSize() = newList?.size ?: 0

    /**
     * Two null items, or two unsaved options that both have id 0, count as the same item.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList!![oldItemPosition]?.id == newList!![newItemPosition]?.id

    /**
     * indexId, parentPosition, delete and correct are not compared, so a change in only those does
     * not rebind the row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList!![oldItemPosition]
        val new = newList!![newItemPosition]
        return old?.value == new?.value && old?.isCorrect == new?.isCorrect && old?.marked == new?.marked
    }
}
