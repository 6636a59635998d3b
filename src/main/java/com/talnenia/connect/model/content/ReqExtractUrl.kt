package com.talnenia.connect.model.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqExtractUrl : Serializable
