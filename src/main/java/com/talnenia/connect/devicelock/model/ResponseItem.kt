package com.talnenia.connect.devicelock.model

/** One device a user is signed in on; deviceType "Web" is a browser, anything else a phone. */
data class ResponseItem(
    val _id: String? = null,
    val deviceType: String? = null,
    val deviceName: String? = null
)
