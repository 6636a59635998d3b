package com.talnenia.connect.utils.events

/** An admin's answer to a delete confirmation: true to delete. */
class AdminDeleteEvent(val delete: Boolean)
