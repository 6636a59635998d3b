package com.talnenia.connect.utils.events

import android.graphics.Bitmap

/** An image made ready for upload. */
class BitmapEvent(val bitmap: Bitmap)
