package com.talnenia.connect.utils.events

/** Asks to delete the folder (or section) with this id. */
class FolderDeleteEvent(val folderID: String)
