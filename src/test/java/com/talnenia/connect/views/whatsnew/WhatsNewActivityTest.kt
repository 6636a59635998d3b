package com.talnenia.connect.views.whatsnew

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.StudentSession
import com.talnenia.connect.views.waitUntil
import com.talnenia.connect.views.whatsnew.activity.WhatsNewActivity
import com.talnenia.connect.views.whatsnew.viewmodel.WhatsNewViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** "What's new" from the home drawer lists the app's features, newest version first. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
        StudentSession.signIn()
        StandAloneContext.startKoin(listOf(module {
            definitions.add(BeanDefinition("", WhatsNewViewModel::class, Kind.Factory, definition = { WhatsNewViewModel() }))
        }))
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun featuresAreListedNewestFirst() {
        val activity = Robolectric.buildActivity(WhatsNewActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvWhatsNew)
        waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 1000); list.childCount == 2 }
        assertEquals("Live classes (2.1)", list.getChildAt(0).findViewById<TextView>(ViewIds.tvWhatsNewTitle).text.toString())
        assertEquals("My content (2.0)", list.getChildAt(1).findViewById<TextView>(ViewIds.tvWhatsNewTitle).text.toString())
    }
}
