package com.talnenia.connect.utils.events

import android.os.Parcelable

/** Asks to edit this video class. */
class VideoClassEditEvent(val classItem: Parcelable?)
