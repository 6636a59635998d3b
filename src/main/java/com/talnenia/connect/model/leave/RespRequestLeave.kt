/*
 * Serializable response type with no fields for Gson to fill.
 */
package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespRequestLeave : Serializable
