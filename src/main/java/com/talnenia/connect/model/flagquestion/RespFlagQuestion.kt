/*
 * Serializable response type with no fields, so Gson fills nothing from the reply.
 */
package com.talnenia.connect.model.flagquestion

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespFlagQuestion : Serializable
