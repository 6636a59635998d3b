package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class RespStoreQuizAnswer
