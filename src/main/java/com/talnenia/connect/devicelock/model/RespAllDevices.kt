package com.talnenia.connect.devicelock.model

/** A user of a batch with the devices they are signed in on; isExpanded is the list row's open state. */
data class RespAllDevices(
    val _id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val response: List<ResponseItem>? = null,
    var isExpanded: Boolean? = false
)
