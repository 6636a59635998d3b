package com.talnenia.connect.model.stats

import com.google.gson.annotations.SerializedName

class Score
