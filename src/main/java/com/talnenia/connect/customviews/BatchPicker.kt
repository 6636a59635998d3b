package com.talnenia.connect.customviews

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import org.greenrobot.eventbus.EventBus

/**
 * The list dialog behind the batch, course, subject and chapter pickers (the form of the quiz-of-
 * the-day CourseDialog): the current choice is highlighted; a tap stores the choice through the
 * adapter's [store] method, posts [event] when it differs from the current one, and closes.
 */
internal fun showBatchPicker(
    context: Context,
    list: List<Batche>,
    currentNameKey: String,
    store: BatchAdapter.(Batche) -> Unit,
    event: (Batche) -> Any
) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(true)
    dialog.setContentView(R.layout.custom_dialog)
    val recyclerView = dialog.findViewById<RecyclerView>(R.id.batches_recycler)
    val currentName = Prefs.getString(currentNameKey, list.firstOrNull()?.name ?: "")
    lateinit var adapter: BatchAdapter
    adapter = BatchAdapter(list, context, currentName) { picked ->
        adapter.store(picked)
        if (!currentName.contentEquals(picked.name)) EventBus.getDefault().post(event(picked))
        Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 500)
    }
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = adapter
    dialog.show()
}
