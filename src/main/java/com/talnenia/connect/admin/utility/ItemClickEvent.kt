package com.talnenia.connect.admin.utility

/** A tapped row: its position and the value it carries. */
class ItemClickEvent(val position: Int, val data: Any?)
