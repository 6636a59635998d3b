package com.talnenia.connect.quizrevamp.utils

/** An action on a batch timing row: flag 1 pick batches, 2 remove a batch, 3 start, 4 end, 5 remove the row. */
interface BatchSettingsListener {
    fun click(parentPos: Int, childPosition: Int, flag: Int)
}
