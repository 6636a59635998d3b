package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

class RespStoreDailyActivity
