/*
 * Runs device-lock requests from DevicelockRepository and publishes each outcome to LiveData.
 * Every method passes its request and the shared CompositeDisposable to Requests.run with a
 * success and an error callback, and errors become text through Constants.getErrorMessage.
 * Removal, limit fetch and limit update each have their own success and error streams, while both
 * device listings report failures on one shared stream.
 */
package com.talnenia.connect.devicelock.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.repository.Requests
import com.talnenia.connect.devicelock.model.RespAllDevices
import com.talnenia.connect.devicelock.model.RespDeviceMessage
import com.talnenia.connect.devicelock.model.RespOrgDeviceLimit
import com.talnenia.connect.devicelock.model.ResponseItem
import com.talnenia.connect.devicelock.repository.DevicelockRepository
import com.talnenia.connect.utils.Constants
import io.reactivex.disposables.CompositeDisposable

/** Signed-in devices of a batch or a student, removing one, and the institute's device limit. */
class DeviceViewModel(private val repository: DevicelockRepository) : ViewModel() {
    /**
     * Shared by every request; onCleared clears it, disposing whatever Requests.run has added
     * here.
     */
    private val disposables = CompositeDisposable()
    private val allDevices = MutableLiveData<List<RespAllDevices>>()
    private val userDevices = MutableLiveData<List<ResponseItem>>()
    private val removeSuccess = MutableLiveData<RespDeviceMessage>()
    private val removeError = MutableLiveData<String>()
    private val deviceLimit = MutableLiveData<RespOrgDeviceLimit>()
    private val deviceLimitError = MutableLiveData<String>()
    private val limitUpdateSuccess = MutableLiveData<RespDeviceMessage>()
    private val limitUpdateError = MutableLiveData<String>()
    /**
     * Shared by fetchAllDevices and fetchAIndividualDeviceDetails, so an observer cannot tell
     * which listing failed.
     */
    private val fetchError = MutableLiveData<String>()

    /**
     * Each getter exposes a private MutableLiveData as read-only LiveData, so only this class sets
     * values.
     */
    fun fetchAllDevicesSuccess(): LiveData<List<RespAllDevices>> = allDevices
    fun fetchAIndividualDeviceDetailsSuccess(): LiveData<List<ResponseItem>> = userDevices
    fun removeDeviceSuccess(): LiveData<RespDeviceMessage> = removeSuccess
    fun removeDeviceError(): LiveData<String> = removeError
    fun orgDeviceLimitSuccess(): LiveData<RespOrgDeviceLimit> = deviceLimit
    fun orgDeviceLimitError(): LiveData<String> = deviceLimitError
    fun deviceLimitUpdateSuccess(): LiveData<RespDeviceMessage> = limitUpdateSuccess
    fun deviceLimitUpdateError(): LiveData<String> = limitUpdateError
    fun deviceError(): LiveData<String> = fetchError

    /**
     * The callbacks use value, which LiveData accepts only on the main thread, so they must be
     * called there.
     */
    fun fetchAllDevices(batchId: String) = Requests.run(disposables, repository.fetchAllDevices(batchId),
        { allDevices.value = it }, { fetchError.value = Constants.getErrorMessage(it) })

    fun fetchAIndividualDeviceDetails(studentId: String) = Requests.run(disposables, repository.fetchUserDevices(studentId),
        { userDevices.value = it }, { fetchError.value = Constants.getErrorMessage(it) })

    /**
     * Success carries the server's message object; the removed device is not taken out of
     * userDevices here, so the list changes only on a new fetch.
     */
    fun removeDevice(studentId: String, device: ResponseItem) = Requests.run(disposables,
        repository.removeDevice(studentId, device), { removeSuccess.value = it }, { removeError.value = Constants.getErrorMessage(it) })

    fun fetchDeviceLimit() = Requests.run(disposables, repository.fetchDeviceLimit(),
        { deviceLimit.value = it }, { deviceLimitError.value = Constants.getErrorMessage(it) })

    /**
     * The three values are sent together, so a caller changing one limit must pass the current
     * values of the other two.
     */
    fun updateUserDeviceLimit(web: Int, mobile: Int, lockOpted: Boolean) = Requests.run(disposables,
        repository.updateDeviceLimit(web, mobile, lockOpted),
        { limitUpdateSuccess.value = it }, { limitUpdateError.value = Constants.getErrorMessage(it) })

    /**
     * clear disposes every disposable in the container, so those requests' callbacks no longer
     * fire after the ViewModel is gone.
     */
    override fun onCleared() = disposables.clear()
}
