package com.talnenia.connect.views.content.videolib.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.liveclasses.LecturesItem
import com.talnenia.connect.model.liveclasses.RespVideoDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call

/** A section of a video class with its lectures. */
data class VideoSection(val _id: String? = null, val name: String? = null, val lectures: List<LecturesItem>? = null)

/** The sections and lectures of a video class, as one list of section headers each followed by its lectures. */
class VideoListViewModel(private val service: UserService = ApiUtils.getUserService()) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    val videos = MutableLiveData<List<Any>>()
    val error = MutableLiveData<String>()

    fun fetchVideos(classId: String) {
        service.fetchClassVideos(bearer(), mapOf("classId" to classId)).deliver(calls, { sections ->
            videos.value = sections.flatMap { listOf<Any>(RespVideoDetails(it._id, it.name)) + it.lectures.orEmpty() }
        }, { error.value = it })
    }

    override fun onCleared() = calls.cancelAll()
}
