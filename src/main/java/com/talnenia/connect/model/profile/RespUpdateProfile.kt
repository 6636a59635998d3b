/*
 * Fieldless update response; Gson discards whatever keys come back.
 */
package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespUpdateProfile : Serializable
