package com.talnenia.connect.ui.profileprogress

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.profile.Extras
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** How complete the signed-in user's profile is: the profile, and which of its fields are still blank. */
class ProfileProgressViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    val profileLiveData = MutableLiveData<Profile>()
    val profileError = MutableLiveData<String>()

    fun fetchProfile() {
        service.getLearnerProfile(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { profileLiveData.value = it }, { profileError.value = it })
    }

    /** The labels of the profile fields still blank, in the order the profile screen shows them. */
    fun getPendingItems(extras: Extras): List<String> = listOf(
        "Name" to extras.name, "Photo" to extras.avatar, "Email" to extras.email, "Father's name" to extras.fathersName,
        "Address" to extras.address, "City" to extras.city, "State" to extras.state
    ).filter { it.second.isNullOrBlank() }.map { it.first }

    override fun onCleared() = calls.cancelAll()
}
