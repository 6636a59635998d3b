/*
 * Response type with no fields; Gson keeps none of the parsed JSON.
 */
package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespTransactionCallback : Serializable
