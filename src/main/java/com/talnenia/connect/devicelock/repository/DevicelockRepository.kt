/*
 * Sends device-lock requests to UserService, each with the bearer header and the stored
 * organisation id added to a HashMap body.
 */
package com.talnenia.connect.devicelock.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.devicelock.model.ResponseItem
import com.talnenia.connect.retrofit.ApiUtils

/** The devices users are signed in on (per batch, per user), removing one, and the institute's device limit. */
class DevicelockRepository {
    /**
     * Getters, not stored fields: service, token and organisation are read again on every request,
     * so a new sign-in or organisation takes effect at once.
     */
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun fetchAllDevices(batchId: String) = service.fetchBatchDevices(auth, hashMapOf("batchId" to batchId, "orgId" to orgId))

    fun fetchUserDevices(userId: String) = service.fetchUserDevices(auth, hashMapOf("userId" to userId, "orgId" to orgId))

    /**
     * A device with a null id is sent with an empty deviceId.
     */
    fun removeDevice(userId: String, device: ResponseItem) =
        service.removeDevice(auth, hashMapOf("userId" to userId, "deviceId" to (device._id ?: ""), "orgId" to orgId))

    fun fetchDeviceLimit() = service.fetchDeviceLimit(auth, hashMapOf("orgId" to orgId))

    fun updateDeviceLimit(web: Int, mobile: Int, lockOpted: Boolean) = service.updateDeviceLimit(
        auth, hashMapOf<String, Any>("orgId" to orgId, "web" to web, "mobile" to mobile, "lockOpted" to lockOpted)
    )
}
