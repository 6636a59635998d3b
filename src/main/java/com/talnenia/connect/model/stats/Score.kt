package com.talnenia.connect.model.stats

import java.io.Serializable

/** One axis of the stats spider chart: its label and its score (0-1). */
class Score(val name: String, val score: Float) : Serializable
