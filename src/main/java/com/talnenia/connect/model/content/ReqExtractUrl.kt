package com.talnenia.connect.model.content

import com.google.gson.annotations.SerializedName

class ReqExtractUrl
