package com.talnenia.connect.admin.views.batch.activity

import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.devicelock.model.RespAllDevices

/**
 * A deactivate tap on the active-devices list, as (user row, device row): removes that device of that user and
 * keeps the user's row open for the list that the removal's refetch brings.
 */
class ActiveDevicesEventListeners(
    private val activity: ActiveDevicesActivity,
    private val list: List<RespAllDevices>
) : DualEventListeners {
    override fun click(pos: Int, flag: Int) {
        val user = list[pos]
        val device = user.response?.getOrNull(flag) ?: return
        activity.position = pos
        activity.deviceViewModel.removeDevice(user._id ?: "", device)
    }
}
