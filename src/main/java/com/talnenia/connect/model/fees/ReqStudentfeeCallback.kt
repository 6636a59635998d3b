package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName

class ReqStudentfeeCallback
