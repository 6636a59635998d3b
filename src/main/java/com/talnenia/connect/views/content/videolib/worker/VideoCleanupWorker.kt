/*
 * Deletes downloaded video files in the app's private files directory that the video library
 * repository no longer lists. doWork collects the file names with a wnl extension and turns them
 * into absolute paths. It then subtracts the repository's stored paths and passes what remains to
 * deleteFiles, which returns success or a failure carrying the exception message under the key
 * Reason.
 */
package com.talnenia.connect.views.content.videolib.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.talnenia.connect.data.repository.VideoLibraryRepository
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.io.File

class VideoCleanupWorker(private val context: Context,workerParams: WorkerParameters) : CoroutineWorker(context, workerParams), KoinComponent {
    private val videoRepository: VideoLibraryRepository by inject()

    override suspend fun doWork(): Result {
        // Only the part after the last dot is compared, so "a.b.wnl" matches and a name with no
        // dot at all matches only if it is exactly "wnl". The paths are built as filesDir plus
        // separator plus name, so they must match the form the repository stores for the set
        // difference to work.
        val allDownloadedFilePaths = context.fileList().filter { it.split(".").last() == "wnl" }
            .map { "${context.filesDir.absolutePath}${File.separator}$it" }
        // With nothing on disk there is nothing to remove, so the repository is not queried.
        if (allDownloadedFilePaths.isEmpty())
            return Result.success()

        val allFilePaths = videoRepository.getAllFilePaths()
        // Downloaded files that the repository no longer knows about
        val differenceFilesList = allDownloadedFilePaths.toSet() - allFilePaths.toSet()
        return deleteFiles(differenceFilesList)
    }

    private fun deleteFiles(diffList: Set<String>): Result {
        return try {
            diffList.forEach { path ->
                val videoFile = File(path)
                if (videoFile.exists()) {
                    // The boolean from delete is not checked, so a file that fails to delete still
                    // counts as success.
                    videoFile.delete()
                }
            }
            Result.success()
        }
        catch (ex: Exception) {
            val outputData = Data.Builder().put("Reason", ex.message).build()
            Result.failure(outputData)
        }
    }
}
