package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStudentfeeCallback : Serializable
