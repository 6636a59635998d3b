/*
 * Has no fields, so nothing from the JSON it is given is kept.
 */
package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespStoreComplain : Serializable
