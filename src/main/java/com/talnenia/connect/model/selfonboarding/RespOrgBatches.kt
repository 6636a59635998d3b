/*
 * Batch list response; batches defaults to an empty ArrayList when its key is absent.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespOrgBatches(
    @SerializedName("batches")
    var batches: ArrayList<BatchesItem> = arrayListOf()
) : Serializable
