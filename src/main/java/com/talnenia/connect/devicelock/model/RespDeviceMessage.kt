/*
 * Server reply carrying only a message, null when absent.
 */
package com.talnenia.connect.devicelock.model

data class RespDeviceMessage(val message: String? = null)
