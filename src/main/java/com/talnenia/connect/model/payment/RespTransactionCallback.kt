package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class RespTransactionCallback
