package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName

class RespRequestLeave
