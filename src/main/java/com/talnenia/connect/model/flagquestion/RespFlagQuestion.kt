package com.talnenia.connect.model.flagquestion

import com.google.gson.annotations.SerializedName

class RespFlagQuestion
