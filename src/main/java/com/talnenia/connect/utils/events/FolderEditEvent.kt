package com.talnenia.connect.utils.events

import android.os.Parcelable

/** Asks to edit this folder. */
class FolderEditEvent(val folder: Parcelable?)
