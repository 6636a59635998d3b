/*
 * Shows a searchable list of batches on the attendance screen. During setup, the stored role value
 * decides which view model fetches the batches. Both response observers fill the shared
 * batchesList and render it through setupRecyclerView. Both view models drive the same progress
 * bar and show the same generic error message. Each text change in the search field filters
 * batchesList by name, and onDestroy tells both view models to dispose their elements.
 */
package com.talnenia.connect.admin.views.attendance.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation.Batche
import com.talnenia.connect.admin.views.attendance.adapter.AttendanceBatchAdapter
import com.talnenia.connect.admin.views.attendance.viewmodel.AttendanceViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import java.util.Locale

class AdminAttendanceActivity : AppCompatActivity() {
    private val attendanceViewModel: AttendanceViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Master list that both response observers write to. The search filter reads it but never
     * changes it.
     */
    private val batchesList = arrayListOf<Batche>()
    /**
     * Holds the current search result and is rebuilt on each text change. In the unfiltered branch
     * it points to the same list object as batchesList.
     */
    private var filteredList = arrayListOf<Batche>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_attendance)
        setupUI()

        attendanceViewModel.attendanceLoader().observe(this) {
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbBatches).visibility = if (it) View.VISIBLE else View.GONE }

        attendanceViewModel.attendanceError().observe(this) {
            utils.showError("Some error occurred")
        }

        // Only batches whose deletedAt is null or blank are kept; for example, three batches with
        // one deleted add two rows. A null or empty batches field changes nothing on screen and
        // does not show the empty state.
        attendanceViewModel.batchesInOrganisationResponse().observe(this) {
            if (!it.batches.isNullOrEmpty()) {
                for(batche in it.batches!!) {
                    if(batche.deletedAt.isNullOrBlank())
                        batchesList.add(batche)
                }
                setupRecyclerView(batchesList)
            }
        }
        batchViewModel.batchLoader().observe(this) {
            findViewById<ProgressBar>(com.connect.talnenia.R.id.pbBatches).visibility = if (it) View.VISIBLE else View.GONE }

        batchViewModel.batchError().observe(this){
            utils.showError("Some error occurred")
        }
        // The master list is cleared first, so a repeated emission replaces the rows instead of
        // appending. Each faculty batch maps to a Batche whose users field is the member count: 4
        // users give 4, and a null users list gives 0.
        batchViewModel.getFacultyBatches().observe(this){
            if(!it.isNullOrEmpty()){
                batchesList.clear()
                for(facultybatche in it){
                    val batche = Batche(
                            _id = facultybatche.id,
                            name = facultybatche.name,
                            users = facultybatche.users?.size ?: 0
                            )
                    batchesList.add(batche)
                }
                setupRecyclerView(batchesList)
            }
        }
    }

    private fun setupUI() {
                findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = getString(R.string.attendance)
                findViewById<View>(com.connect.talnenia.R.id.admin_toolbar).setOnClickListener {
                    super.onBackPressed()
                }
                // Role value 2, which is also used when none is stored, fetches the organisation's
                // batches. Role 3 fetches faculty batches, and any other value fetches nothing, so
                // no list is ever shown.
                val  userRole = Prefs.getInt("user_role", 2)
                userRole.let {
                when (it) {
                    2 -> {
                        callFetchBatchesAPI()
                    }
                    3 -> {
                        callFetchFacultyBatchesAPI()
                    }
                }
            }

        // Search is wired for every role. Until a response fills batchesList, any filter result is
        // empty, so typing shows the no-item layout.
        setupSearch()
    }
    private fun callFetchBatchesAPI() {
        // Shows the loader right away, before the view model reports loading. The loader observer
        // hides it once the view model reports false.
        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbBatches).visibility = View.VISIBLE
        attendanceViewModel.fetchAllBatchesInOrganisation(ReqBatchesInOrganisation(Prefs.getString("my_organization", "")))
    }
    private fun callFetchFacultyBatchesAPI() {
        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbBatches).visibility = View.VISIBLE
        batchViewModel.fetchFacultyBatches()
    }
    private fun setupSearch() {
        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etSearchBatch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search action only toggles the soft keyboard, because filtering already ran
                // as the text changed. Returning true consumes this action, while other actions
                // return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                        InputMethodManager.SHOW_IMPLICIT,
                        0
                    )
                    return true
                }
                return false
            }
        })
        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etSearchBatch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filteredList = arrayListOf()
                if (s != "") {
                    for (batche in batchesList) {
                        // Matching is a case-insensitive substring test using Locale.ROOT, so
                        // results do not change with the device language. For example, "mat"
                        // matches "Maths A". The name!! requires every batch in the list to have a
                        // name.
                        if (batche.name!!.lowercase(Locale.ROOT).contains(s.toString().lowercase(Locale.ROOT))) {
                            filteredList.add(batche)
                        }
                    }
                    setupRecyclerView(filteredList)
                } else {
                    filteredList = batchesList
                    setupRecyclerView(filteredList)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }


    /**
     * A new adapter and layout manager are created on every call, so each keystroke replaces the
     * whole list. An empty list hides the RecyclerView and shows the no-item layout instead.
     */
    private fun setupRecyclerView(batchList : List<Batche>) {
        val context: Context = this
        if(batchList.isEmpty()) {
                findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.VISIBLE
                findViewById<RecyclerView>(com.connect.talnenia.R.id.rvBatches).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvBatches).adapter = AttendanceBatchAdapter(batchList, context)
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvBatches).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvBatches).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both injected view models are told to dispose their elements when this screen is
        // destroyed. The order of the two calls does not matter.
        attendanceViewModel.disposeElements()
        batchViewModel.disposeElements()
    }
}
