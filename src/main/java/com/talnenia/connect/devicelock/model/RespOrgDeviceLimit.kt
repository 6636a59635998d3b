package com.talnenia.connect.devicelock.model

/** The institute's device limit: how many browsers and phones a user may sign in on, and whether the lock is on. */
data class RespOrgDeviceLimit(val deviceAllowed: DeviceAllowed? = null) {
    data class DeviceAllowed(val web: Int? = null, val mobile: Int? = null, val lockOpted: Boolean? = null)
}
