/*
 * Loads the feature list for the organization stored in preferences and publishes it on features,
 * or a message on error. The request is handed to deliver together with calls, and onCleared
 * cancels everything in calls when the view model is discarded.
 */
package com.talnenia.connect.views.whatsnew.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** A feature of an app version, as the "what's new" screen lists it. */
data class WhatsNewItem(val version: Double? = null, val title: String? = null, val description: String? = null)

/** The app's new features, newest version first. */
class WhatsNewViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    val features = MutableLiveData<List<WhatsNewItem>>()
    val error = MutableLiveData<String>()

    fun fetchWhatsNew() {
        // The organization id is read from the "my_organization" preference at each fetch; the
        // authorization header comes from bearer.
        service.fetchWhatsNew(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { features.value = it }, { error.value = it })
    }

    override fun onCleared() = calls.cancelAll()
}
