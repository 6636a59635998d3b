package com.talnenia.connect.utils.events

/** A confirmed delete: the item's id, the request code the dialog was opened with, and an optional second value. */
class DeleteConfirmationEvent(val id: String, val requestCode: Int, val stringFlag: String = "")
