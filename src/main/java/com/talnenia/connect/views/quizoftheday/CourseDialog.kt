/*
 * Shows a cancellable, untitled dialog that lists batches in a vertical RecyclerView and passes
 * the batch name stored under the "current_batch" preference to BatchAdapter as the current one.
 * Tapping a batch updates the adapter. It posts a CoursesSelectionEvent on the default EventBus
 * only when the tapped batch's name differs from that stored name. The dialog then closes half a
 * second later.
 */
package com.talnenia.connect.views.quizoftheday

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.CoursesSelectionEvent
import org.greenrobot.eventbus.EventBus

class CourseDialog {
    private lateinit var mAdapter: BatchAdapter
    fun showDialog(activity: Context, list: List<Batche>) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        val recyclerView = dialog.findViewById(R.id.batches_recycler) as RecyclerView
        // When no preference is stored, this falls back to the first batch's name, so the list
        // must not be empty or list[0] throws.
        val currentBatchName = Prefs.getString(
            "current_batch",
            list[0].name
        )
        // The lambda reads mAdapter only when it is invoked, so it relies on mAdapter being
        // assigned below before any tap. The stored name is captured once, when the dialog opens,
        // and is not re-read on later taps.
        val selectionValue = clickListener@{ batch: Batche ->

            mAdapter.update(batch)
            //check if same course selected. If not the run below code
            if (currentBatchName != null && !currentBatchName.contentEquals(batch.name)) {
                val coursesSelectionEvent = CoursesSelectionEvent(batch.id)
                EventBus.getDefault().post(coursesSelectionEvent)
            }
            // Handler() binds to the looper of the thread that handled the tap, and the dismissal
            // runs on that looper 500 ms later.
            val handler = Handler()
            handler.postDelayed({ dialog.dismiss() }, 500)
            return@clickListener
        }
        mAdapter = BatchAdapter(
            list,
            activity,
            currentBatchName,
            selectionValue
        )
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        dialog.show()
    }
}
