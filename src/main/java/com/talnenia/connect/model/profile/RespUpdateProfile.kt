package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName

class RespUpdateProfile
