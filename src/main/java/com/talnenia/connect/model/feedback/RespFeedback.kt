package com.talnenia.connect.model.feedback

import com.google.gson.annotations.SerializedName

class RespFeedback
