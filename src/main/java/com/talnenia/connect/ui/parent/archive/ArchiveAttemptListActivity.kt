/*
 * Lists one quiz's past attempts so one can be opened for analysis. The screen takes the quiz id
 * from the launching intent, saves it in Prefs and asks QuizViewModel to load the attempts. It
 * then reacts to three LiveData streams tied to this activity's lifecycle. The attempt list either
 * builds the adapter or closes an empty screen. The loader hides the spinner, and errors are shown
 * as messages.
 */
package com.talnenia.connect.ui.parent.archive

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

class ArchiveAttemptListActivity : AppCompatActivity() {
    private val toolbarHelper: ToolbarHelper by inject()
    private val quizViewModel: QuizViewModel by inject()
    private lateinit var mAdapter: ArchiveAttemptAdapter
    val utils: Utils by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive_attempt_list)
        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).text = "Show Analysis"
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        val quizId = intent.getStringExtra("quiz_id")
        // The id is saved before the null check, so the write happens even when the extra is
        // absent. The fetch runs only when an id is present.
        Prefs.putString("current_quiz_id", quizId)
        if (quizId != null) quizViewModel.getAllAttemptList(quizId)

        // A null list is ignored. Each non-empty emission builds a fresh adapter and layout
        // manager instead of updating the previous ones. An empty list shows a message and closes
        // the screen.
        quizViewModel.getAttemptListData().observe(this, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    mAdapter = ArchiveAttemptAdapter(it, this) {

                    }
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.archive_recycler_view).layoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.archive_recycler_view).adapter = mAdapter
                } else {
                    utils.showMessage("No attempts found")
                    finish()
                }
            }
        })

        quizViewModel.loader().observe(this, Observer {
            // Any loader emission hides the progress bar, whatever its value, and nothing here
            // shows it again.
            findViewById<ProgressBar>(com.connect.talnenia.R.id.progressBar).visibility = View.GONE
        })
        quizViewModel.batchError().observe(this, Observer{s: String ->
            utils.showError(s)
        })

    }

}
