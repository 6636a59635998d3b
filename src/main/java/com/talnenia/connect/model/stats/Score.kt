package com.talnenia.connect.model.stats

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Score : Serializable
