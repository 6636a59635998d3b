/*
 * Holds the OldExamPaper model and a ViewModel that loads the old papers of the organisation
 * stored under "my_organization". The list is published through oldExamContent, or an error text
 * through oldExamContentError. Requests are handed to deliver together with the calls list, and
 * both disposeElements and onCleared cancel that list.
 */
package com.talnenia.connect.ui.oldpapers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** A past exam paper of the institute: title, year and where its file is served. */
class OldExamPaper {
    /**
     * Each field starts empty, so an unset one reads as an empty string rather than null.
     */
    var _id: String = ""
    var title: String = ""
    var year: String = ""
    var url: String = ""
}

/** The institute's old exam papers. */
class OldPapersViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    private val papers = MutableLiveData<List<OldExamPaper>>()
    private val error = MutableLiveData<String>()

    fun oldExamContent(): LiveData<List<OldExamPaper>> = papers
    fun oldExamContentError(): LiveData<String> = error

    fun getOldExamDataFromServer() {
        service.getOldExamPapers(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { papers.value = it }, { error.value = it })
    }

    fun disposeElements() = calls.cancelAll()

    override fun onCleared() = calls.cancelAll()
}
