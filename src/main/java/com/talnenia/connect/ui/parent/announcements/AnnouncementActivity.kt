/*
 * Announcement holds the fields the announcements request returns. AnnouncementActivity builds a
 * plain ListView, requests the announcements for the organisation id in Prefs, sorts them newest
 * first and publishes them through the announcements LiveData. The observer rebuilds the list's
 * adapter each time a new list is published.
 */
package com.talnenia.connect.ui.parent.announcements

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.bearer
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call

/** An announcement of the institute to the student's batches. */
class Announcement {
    var _id: String = ""
    var title: String = ""
    var description: String = ""
    /**
     * Sorting compares these values as plain strings, so newest-first holds only while the strings
     * sort in time order, as ISO-8601 timestamps do.
     */
    var createdAt: String = ""
}

/** The announcements of the student's organisation, newest first (opened from the quiz and doubt tabs). */
class AnnouncementActivity : AppCompatActivity() {
    private val utils: Utils by inject()
    private val calls = mutableListOf<Call<*>>()
    val announcements = MutableLiveData<List<Announcement>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        title = "Announcements"
        // The observer is tied to this activity's lifecycle. An empty list still replaces the
        // adapter after the message is shown.
        announcements.observe(this) { items ->
            if (items.isEmpty()) utils.showMessage("No announcements yet")
            // Each row is one string with the title and the description joined by a newline, all
            // placed in text1. For example, "Holiday" and "Closed Friday" show as two lines in one
            // text view.
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                items.map { "${it.title}\n${it.description}" })
        }
        ApiUtils.getUserService().getAnnouncements(bearer(), mapOf("orgId" to Prefs.getString("my_organization", "")))
            .deliver(calls, { announcements.value = it.sortedByDescending { a -> a.createdAt } }, { utils.showError(it) })
    }

    override fun onDestroy() {
        // The loop runs over a copy, so it stays valid even if cancelling a call changes calls.
        calls.toList().forEach { it.cancel() }
        super.onDestroy()
    }
}
