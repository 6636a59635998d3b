/*
 * Runs the video clean-up worker through a real WorkManager instance and checks which files in the
 * app's files directory survive. One .wnl file is known to the downloads database, one is not, and
 * a non-video file sits beside them; the test expects only the unknown .wnl to go. The WorkManager
 * built here is installed as the process delegate and cleared in stop, so a later test does not
 * pick it up. A student backend is started per test and stopped afterwards.
 */
package com.talnenia.connect.views.content.videolib

import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.persistance.local.Database
import com.talnenia.connect.persistance.model.OfflineVideo
import com.talnenia.connect.views.content.videolib.worker.VideoCleanupWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend
import java.io.File

/**
 * The video clean-up worker, run by WorkManager with the app's configuration, deletes downloaded video files
 * (*.wnl) that the downloads database no longer knows and keeps the rest.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCleanupWorkerTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() {
        // Clears the delegate installed by the test so a later test does not reuse this
        // WorkManager.
        WorkManagerImpl.setDelegate(null)
        backend.stop()
    }

    @Test
    fun orphanedDownloadsAreDeletedAndKnownOnesKept() {
        val app = RuntimeEnvironment.getApplication()
        val known = File(app.filesDir, "7.wnl").apply { writeText("video") }
        // Registers file 7 in the database, which is why the worker must keep it.
        Database(app).offlineVideoDao().insert(OfflineVideo(7, "Motion lecture", null, known.path, 5L, 12, 100))
        val orphan = File(app.filesDir, "8.wnl").apply { writeText("video") }
        val notes = File(app.filesDir, "notes.txt").apply { writeText("notes") }

        // WorkManager keeps one instance per process; this test's application gets its own, as the app's start makes it.
        val configuration = (app as Configuration.Provider).workManagerConfiguration
        // Uses the application's own WorkManager configuration, so the worker is created the way
        // the app creates it.
        val workManager = WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor))
        WorkManagerImpl.setDelegate(workManager)
        val request = OneTimeWorkRequest.from(VideoCleanupWorker::class.java)
        workManager.enqueue(request)
        // Polls until the work is in a finished state, which also covers failed and cancelled; the
        // next line therefore checks for SUCCEEDED on its own.
        waitUntil("the clean-up") { workManager.getWorkInfoById(request.id).get()?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get().state)
        assertFalse(orphan.exists())
        assertTrue(known.exists())
        // A file without the .wnl extension is left alone even though the database does not know
        // it.
        assertTrue(notes.exists())
    }
}
