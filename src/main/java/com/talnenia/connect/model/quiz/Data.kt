/*
 * Serializable type with no fields; parsing into it keeps no data.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Data : Serializable
