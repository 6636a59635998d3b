package com.talnenia.connect.data.repository

import com.talnenia.connect.persistance.dao.OfflineVideoDao

/** The video library's downloads, as the local database keeps them. */
class VideoLibraryRepository(private val offlineVideoDao: OfflineVideoDao) {

    /** The local paths of every download, finished or not. */
    fun getAllFilePaths(): List<String> =
        (offlineVideoDao.getCompletedVideos() + offlineVideoDao.getIncompleteVideos()).mapNotNull { it.path }
}
