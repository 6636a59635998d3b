package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName

class RespStoreComplain
