/*
 * Lets an admin search students by name, mobile number or roll number and lists the matches. The
 * spinner's selected label is kept in searchType, and pressing the keyboard's search action
 * dispatches on that label to one of three methods. Each method sends a Retrofit request with a
 * bearer token and the organization id from Prefs. On an HTTP 200 it replaces the RecyclerView's
 * adapter with an AdminSearchAdapter over the results, and on a network failure it logs, clears
 * the list and shows a toast.
 */
package com.talnenia.connect.admin.views.main.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.search.ReqStudentDetailByPh
import com.talnenia.connect.admin.model.search.RespFetchStudentDetails
import com.talnenia.connect.admin.views.main.adapter.AdminSearchAdapter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminSearchActivity : AppCompatActivity() {

    /**
     * Obtained when the activity is constructed and shared by all three search calls.
     */
    val userService = ApiUtils.getUserService()

    var searchTyepAdapter: ArrayAdapter<String>? = null
    /**
     * Holds the label of the selected spinner entry, not its position. It stays empty until the
     * spinner reports a selection, and the search dispatch compares against these exact strings.
     */
    var searchType: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_search)

        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Search Students"

        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { super.onBackPressed() }
        // These labels double as the keys of the when in the search handler, so renaming one here
        // means renaming the matching branch, or that search type stops doing anything.
        var dropDownValues: ArrayList<String>? = ArrayList<String>()
        dropDownValues!!.add("Search by Name")
        dropDownValues.add("Search by Mobile No.")
        dropDownValues.add("Search by Roll no.")

        searchTyepAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dropDownValues)
        searchTyepAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(ViewIds.spSearchType).setAdapter(searchTyepAdapter)

        findViewById<Spinner>(ViewIds.spSearchType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            // Records the chosen label and shrinks the text of the spinner's displayed item to 12
            // sp.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long){
                searchType = dropDownValues!!.get(position)
                (parent?.getChildAt(0) as? TextView)?.textSize = 12f
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        findViewById<EditText>(ViewIds.etSearchStudent).setOnEditorActionListener(object : TextView.OnEditorActionListener {
override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Only the search action is handled and consumed by returning true; other editor
            // actions return false so default handling still applies.
            return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard, so a keyboard that is open is hidden when the search is
        // submitted.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        // There is no else branch: with an empty or unrecognised searchType nothing is requested,
        // yet the action is still consumed.
        when (searchType) {
        "Search by Name" -> {
        callDetailByName(findViewById<EditText>(ViewIds.etSearchStudent).getText().toString());
    }

        "Search by Mobile No." -> {
            callDetailByPhone(findViewById<EditText>(ViewIds.etSearchStudent).getText().toString())
        }

        "Search by Roll no." -> {
            callDetailByRollNo(findViewById<EditText>(ViewIds.etSearchStudent).getText().toString())
        }
    }
        true
    } else {
    false
    }
}
    });

    }

    fun callDetailByPhone(ph: String) {
        // All three searches send this same body carrying only the organization id; the search
        // term itself goes as a separate argument to the service method.
        val reqStudentDetailByPh = ReqStudentDetailByPh()
        reqStudentDetailByPh.orgId = Prefs.getString("my_organization", "")

        // The token is read from Prefs on every search, so a newly stored token is used on the
        // next request.
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        userService.fetchStudentDetailByPh(bearerToken, ph, reqStudentDetailByPh)
            .enqueue(object : Callback<List<RespFetchStudentDetails?>?> {
                override fun onResponse(
                    call: Call<List<RespFetchStudentDetails?>?>,
                    response: Response<List<RespFetchStudentDetails?>?>
                ) {
                    // Only an exact 200 updates the list; any other status code leaves the
                    // previous results on screen and shows nothing. Retrofit delivers this
                    // callback on the main thread, so the views can be touched directly.
                    if (response.code() == 200) {
                        val fetchStudentList = response.body()

                        findViewById<RecyclerView>(ViewIds.rvViewStudents)
                            .setLayoutManager(LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false))
                            // A new adapter replaces the old one on every successful search; null
                            // entries in the body are dropped first.
                            findViewById<RecyclerView>(ViewIds.rvViewStudents)
                            .setAdapter(
                                AdminSearchAdapter(
                                    this@AdminSearchActivity,
                                    fetchStudentList!!.filterNotNull()
                                )
                            )
                    }
                }

    // A network failure is logged, the previous results are cleared and the user is told the
    // search failed.
    override fun onFailure(call: Call<List<RespFetchStudentDetails?>?>, t: Throwable) {
        Log.e("AdminSearchActivity", "Student search by mobile number failed", t)
        findViewById<RecyclerView>(ViewIds.rvViewStudents).setAdapter(null)
        Toast.makeText(this@AdminSearchActivity, "Search failed. Please check your connection and try again.", Toast.LENGTH_SHORT).show()
    }
})
    }

    /**
     * Same flow as the mobile-number search, calling the by-name endpoint instead.
     */
    fun callDetailByName(name: String) {

        val reqStudentDetailByPh = ReqStudentDetailByPh()
        reqStudentDetailByPh.orgId = Prefs.getString("my_organization", "")

        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        userService.fetchStudentDetailByName(bearerToken, name, reqStudentDetailByPh)
            .enqueue(object : Callback<List<RespFetchStudentDetails?>?> {
                override fun onResponse(
                    call: Call<List<RespFetchStudentDetails?>?>,
                    response: Response<List<RespFetchStudentDetails?>?>
                ) {
                    if (response.code() == 200) {
                        val fetchStudentList = response.body()

                        findViewById<RecyclerView>(ViewIds.rvViewStudents)
                            .setLayoutManager(LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false))
                            findViewById<RecyclerView>(ViewIds.rvViewStudents)
                            .setAdapter(
                                AdminSearchAdapter(
                                    this@AdminSearchActivity,
                                    fetchStudentList!!.filterNotNull()
                                )
                            )
                    }
                }

    // The log message names the by-name search so its failures can be told apart from the other
    // two.
    override fun onFailure(call: Call<List<RespFetchStudentDetails?>?>, t: Throwable) {
        Log.e("AdminSearchActivity", "Student search by name failed", t)
        findViewById<RecyclerView>(ViewIds.rvViewStudents).setAdapter(null)
        Toast.makeText(this@AdminSearchActivity, "Search failed. Please check your connection and try again.", Toast.LENGTH_SHORT).show()
    }
})
    }

    /**
     * Same flow as the other two searches, calling the by-roll endpoint.
     */
    fun callDetailByRollNo(roll: String) {
        val reqStudentDetailByPh = ReqStudentDetailByPh()
        reqStudentDetailByPh.orgId = Prefs.getString("my_organization", "")

        val bearerToken: String = "Bearer " + Prefs.getString("token", " ")
        userService.fetchStudentDetailByRoll(bearerToken, roll, reqStudentDetailByPh)
            .enqueue(object : Callback<List<RespFetchStudentDetails?>?> {
                override fun onResponse(
                    call: Call<List<RespFetchStudentDetails?>?>,
                    response: Response<List<RespFetchStudentDetails?>?>
                ) {
                    if (response.code() == 200) {
                        val fetchStudentList = response.body()
                        findViewById<RecyclerView>(ViewIds.rvViewStudents)
                            .setLayoutManager(LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false))
                        // Unlike the name and phone searches, a 200 with no body is skipped here,
                        // so the earlier list stays visible.
                        if (fetchStudentList != null) {
                            findViewById<RecyclerView>(ViewIds.rvViewStudents)
                                .setAdapter(AdminSearchAdapter(this@AdminSearchActivity, fetchStudentList.filterNotNull()))
                        }
                    }
                }

    // Logged under the roll-number message so the failing search type shows in the log.
    override fun onFailure(call: Call<List<RespFetchStudentDetails?>?>, t: Throwable) {
        Log.e("AdminSearchActivity", "Student search by roll number failed", t)
        findViewById<RecyclerView>(ViewIds.rvViewStudents).setAdapter(null)
        Toast.makeText(this@AdminSearchActivity, "Search failed. Please check your connection and try again.", Toast.LENGTH_SHORT).show()
    }
})
    }
}
