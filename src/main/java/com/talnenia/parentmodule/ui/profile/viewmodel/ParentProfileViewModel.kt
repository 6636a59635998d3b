/*
 * Holds three independent requests of the parent area: the user's own profile, a password change,
 * and the list of the student's parents. Each request has its own LiveData trio of response,
 * loading flag and error text. Each method passes a repository stream and that trio to the shared
 * load helper, inside one CompositeDisposable. A screen observes only the trio it needs, and
 * disposeElements clears every running request at once.
 */
package com.talnenia.parentmodule.ui.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository
import com.talnenia.parentmodule.remote.repository.load
import io.reactivex.disposables.CompositeDisposable

/** The parent's own profile, the password change, and the student's parents and guardians. */
class ParentProfileViewModel(private val repository: ParentDashboardRepository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val _profileDetails = MutableLiveData<Profile>()
    val profileDetails: LiveData<Profile> = _profileDetails
    private val _profileDetailsLoader = MutableLiveData<Boolean>()
    val profileDetailsLoader: LiveData<Boolean> = _profileDetailsLoader
    private val _profileDetailsError = MutableLiveData<String>()
    val profileDetailsError: LiveData<String> = _profileDetailsError

    private val _changePasswordResponse = MutableLiveData<RespChangePassword>()
    val changePasswordResponse: LiveData<RespChangePassword> = _changePasswordResponse
    private val _changePasswordLoader = MutableLiveData<Boolean>()
    val changePasswordLoader: LiveData<Boolean> = _changePasswordLoader
    private val _changePasswordError = MutableLiveData<String>()
    val changePasswordError: LiveData<String> = _changePasswordError

    private val _parentsList = MutableLiveData<List<RespFetchAllParentsOfStudent>>()
    val parentsList: LiveData<List<RespFetchAllParentsOfStudent>> = _parentsList
    private val _parentsListLoader = MutableLiveData<Boolean>()
    val parentsListLoader: LiveData<Boolean> = _parentsListLoader
    private val _parentsListError = MutableLiveData<String>()
    val parentsListError: LiveData<String> = _parentsListError

    /**
     * Posts the repository's Profile as received, with progress shown through
     * profileDetailsLoader.
     */
    fun fetchProfileDetails() = compositeDisposable.load(repository.getUserProfile(), _profileDetailsLoader, _profileDetailsError) {
        _profileDetails.postValue(it)
    }

    /**
     * The new password comes first and the old one second, in the same order the repository takes
     * them. Both are Strings, so swapping them still compiles.
     */
    fun changePassword(newPassword: String, oldPassword: String) = compositeDisposable.load(
        repository.changePassword(newPassword, oldPassword), _changePasswordLoader, _changePasswordError
    ) { _changePasswordResponse.postValue(it) }

    /**
     * The list screen matches each entry's parentId against the stored user id to find the user's
     * own card.
     */
    fun fetchAllParentsOfStudent() = compositeDisposable.load(repository.fetchAllParentsOfStudent(), _parentsListLoader, _parentsListError) {
        _parentsList.postValue(it)
    }

    /**
     * clear leaves the container usable, so a fetch started after this still runs.
     */
    fun disposeElements() = compositeDisposable.clear()
}
