/*
 * Does all DAO, file and WorkManager work on one background thread and posts results to LiveData.
 * The finished and unfinished lists refresh at construction and after every removal. Because the
 * executor runs tasks in submission order, each refresh sees the deletes queued before it.
 * Removing a video cancels its unique work while its progress is under 100, then deletes the file
 * and the record.
 */
package com.talnenia.connect.views.content.videolib.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.WorkManager
import com.talnenia.connect.persistance.dao.OfflineVideoDao
import com.talnenia.connect.persistance.model.OfflineVideo
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The videos saved for offline viewing: finished ones, ones still downloading (with the id of the download work of
 * each, unique work "video_<id>"), and their removal (the file and the record; a running download is cancelled).
 */
class DownloadedVideosViewModel(private val dao: OfflineVideoDao, private val context: Context) : ViewModel() {
    /**
     * Lazy, so WorkManager is first fetched inside a task on the io thread.
     */
    private val workManager by lazy { WorkManager.getInstance(context) }
    private val io = Executors.newSingleThreadExecutor()
    val allCompletedVideos = MutableLiveData<List<OfflineVideo>>()
    val allIncompleteVideos = MutableLiveData<List<OfflineVideo>>()
    val ongoingVideoDetails = MutableLiveData<Pair<Int, UUID>>()

    init {
        refresh()
    }

    /**
     * postValue because this runs off the main thread; several posts before the main thread runs
     * can merge into the last one.
     */
    private fun refresh() = io.execute {
        allCompletedVideos.postValue(dao.getCompletedVideos())
        val incomplete = dao.getIncompleteVideos()
        allIncompleteVideos.postValue(incomplete)
        for (video in incomplete) {
            // get() blocks the io thread until WorkManager answers. Only the first unfinished work
            // is taken, and its pair is set on the main thread, one value per unfinished video.
            workManager.getWorkInfosForUniqueWork(work(video)).get().firstOrNull { !it.state.isFinished }
                ?.let { info -> Handler(Looper.getMainLooper()).post { ongoingVideoDetails.value = Pair(video.id, info.id) } }
        }
    }

    private fun work(video: OfflineVideo) = "video_${video.id}"

    private fun delete(video: OfflineVideo) {
        // A null progress counts as 0, so its work is cancelled. At 100 or more the download is
        // treated as finished; at 40, "video_<id>" is cancelled.
        if ((video.downloadProgress ?: 0) < 100) workManager.cancelUniqueWork(work(video))
        // A null path skips the file; a missing file just makes delete return false.
        video.path?.let { File(it).delete() }
    }

    fun removeVideo(video: OfflineVideo) = io.execute {
        delete(video)
        dao.deleteVideo(video.id)
        refresh()
    }

    fun removeAllIncompleteVideos() = io.execute {
        // The list is read before the bulk delete so each video's file and work are handled.
        dao.getIncompleteVideos().forEach { delete(it) }
        dao.deleteIncompleteVideos()
        refresh()
    }

    fun removeAllCompletedVideos() = io.execute {
        dao.getCompletedVideos().forEach { delete(it) }
        dao.deleteCompletedVideos()
        refresh()
    }

    /**
     * Queued tasks still finish, but any removal submitted afterward throws
     * RejectedExecutionException.
     */
    override fun onCleared() = io.shutdown()
}
