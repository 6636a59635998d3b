/*
 * Runs a scripted complaint conversation: the user taps one of seven category buttons, types a
 * message, then chooses whether to stay anonymous, and that last choice sends the complaint to the
 * server. Each step appends lines to the shared list and calls setRv to redraw the whole
 * conversation through ComplainAdapter, which picks each row's side by its position. Three areas
 * are shown or hidden to keep the order: the category picker hides after a pick, the reply box is
 * shown until a message is sent, and the anonymity choice appears only after that.
 * callStoreComplainApi reads type, anonymous and message, so these must be set before either
 * anonymity button calls it.
 */
package com.talnenia.connect.views.complain

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.complain.ReqStoreComplain
import com.talnenia.connect.model.complain.RespStoreComplain
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ComplainActivity : AppCompatActivity()  {
    /**
     * Category code sent as the complaint type; the click handlers below set it from 0 for fees
     * through 6 for miscellaneous.
     */
    var type = 0
    /**
     * Starts true and is overwritten by whichever anonymity button is tapped, just before the
     * request is built.
     */
    var anonymous: Boolean = true
    var count: Int = 1
    /**
     * Holds the submitted text; callStoreComplainApi sends it and refuses a blank value.
     */
    var message: String = ""

    /**
     * Conversation lines in display order, passed to the adapter; entries are only ever appended,
     * so each line's position matches the adapter's side rules.
     */
    lateinit var list: MutableList<String>
    var fees: Boolean = false
    var grevience: Boolean = false
    var student: Boolean = false
    var faculty: Boolean = false
    var admin: Boolean = false
    var management: Boolean = false
    var misc: Boolean = false
    /**
     * Set by the first category tap and checked by every category handler, so at most one category
     * is chosen and its two lines are added only once per activity instance.
     */
    var selected: Boolean = false
    private val toolbarHelper by inject<ToolbarHelper>()
    private val utils by inject<Utils>()

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Register Complaint"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // Must be created before any handler runs, because every handler below appends to it.
        list = mutableListOf()
        // Each category handler follows the same steps: record the type, lock the selection, hide
        // the picker, add the user's choice and the follow-up prompt, redraw, and show the reply
        // box. For fees the list then holds two entries, at positions 0 and 1.
        findViewById<RelativeLayout>(ViewIds.btFees).setOnClickListener {
            if (!fees && !selected) {
                type = 0
                fees = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Fee.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE

            }
        }
        findViewById<RelativeLayout>(ViewIds.btGreviences).setOnClickListener {
            if (!grevience && !selected) {
                type = 1
                grevience = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Grievance.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }
        findViewById<RelativeLayout>(ViewIds.btStudents).setOnClickListener {
            if (!student && !selected) {
                type = 2
                student = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Students.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<RelativeLayout>(ViewIds.btFaculty).setOnClickListener {
            if (!faculty && !selected) {
                type = 3
                faculty = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Faculty.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<RelativeLayout>(ViewIds.btAdmin).setOnClickListener {
            if (!admin && !selected) {
                type =4
                admin = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Administration.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<RelativeLayout>(ViewIds.btManagement).setOnClickListener {
            if (!management && !selected) {
                type = 5
                management = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Management.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<RelativeLayout>(ViewIds.btMisc).setOnClickListener {
            if (!misc && !selected) {
                type =6
                misc = true
                selected = true
                findViewById<LinearLayout>(ViewIds.llSelection).visibility = View.GONE
                list.add("I have concern regarding Miscellaneous.")
                list.add("Please elaborate your concern.   ")
                setRv(list)
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(ViewIds.btUpload).setOnClickListener {
            // Accepts text only when it is non-empty and its first character is not a space, so "
            // late fee" gets the toast while "late fee" passes. A leading tab or newline passes
            // this check, and text made only of such whitespace is later refused by isBlank in
            // callStoreComplainApi.
            if (findViewById<EditText>(ViewIds.et_enter_message).text.toString().length > 0 && findViewById<EditText>(ViewIds.et_enter_message).text.toString()[0] != ' ') {
                // Hides the reply box once a message is accepted; nothing in this activity shows
                // it again.
                findViewById<RelativeLayout>(ViewIds.rl_replyLayout).visibility =View.INVISIBLE

                message = findViewById<EditText>(ViewIds.et_enter_message).text.toString()
                // With one category chosen, the message lands at position 2 and the confirmation
                // line at position 3.
                list.add(findViewById<EditText>(ViewIds.et_enter_message).text.toString())

                list.add(
                    "We have successfully recorded your complaint, will get back to you shortly.\n" +
                            "Thanks for your time!!"
                )
                // The field is cleared only after its text has been copied into message and the
                // list.
                findViewById<EditText>(ViewIds.et_enter_message).text.clear()
                setRv(list)
                // The anonymity buttons are the only callers of callStoreComplainApi in this
                // activity, so the request is sent only after a message has been accepted.
                findViewById<LinearLayout>(ViewIds.llAno).visibility = View.VISIBLE
            } else
                Toast.makeText(this, "Please enter your complain in detail", Toast.LENGTH_SHORT)
                    .show()
        }

        // Both anonymity handlers hide the choice, append the answer at position 4, and send the
        // request with the flag they have just set.
        findViewById<RelativeLayout>(ViewIds.btYes).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.llAno).visibility = View.GONE
                anonymous = true
                list.add("Yes, I would like to be anonymous")
                setRv(list)
        callStoreComplainApi()

        }
        findViewById<RelativeLayout>(ViewIds.btNo).setOnClickListener {
            findViewById<LinearLayout>(ViewIds.llAno).visibility = View.GONE
                anonymous = false
                list.add("No, I don't want to be anonymous")
                setRv(list)
            callStoreComplainApi()
        }

    }

    /**
     * Builds the request from the fields set by the click handlers and sends it asynchronously,
     * with the stored token in a Bearer header. The outcome appears only as a snackbar on
     * rl_complain; the conversation list does not change whatever the server answers.
     */
    fun callStoreComplainApi() {
        val req = ReqStoreComplain()
        val token = "Bearer " + Prefs.getString("token", " ")
        // A blank message skips the network call and shows a snackbar instead.
        if (!message.isBlank()) {
            req.type = type
            req.anonymous = anonymous
            req.body = message
            req.orgId = Prefs.getString("my_organization", "")

            userService.storeComplain(token, req).enqueue(object : Callback<RespStoreComplain> {
                override fun onResponse(
                    call: Call<RespStoreComplain>,
                    response: Response<RespStoreComplain>
                ) {
                    // Only status 200 shows a confirmation. Other statuses and network failures
                    // show an error message to the user.
                    if (response.code() == 200) {
                        utils.showSnack("Complain submitted successfully", findViewById<RelativeLayout>(ViewIds.rl_complain))
                    } else {
                        utils.showSnack("Complain could not be submitted, please try again", findViewById<RelativeLayout>(ViewIds.rl_complain))
                    }
                }

                // Network or conversion failures arrive here with no status code and show the same
                // text as a non-200 response.
                override fun onFailure(call: Call<RespStoreComplain>, t: Throwable) {
                    utils.showSnack("Complain could not be submitted, please try again", findViewById<RelativeLayout>(ViewIds.rl_complain))
                }
            })
        } else {
            utils.showSnack("Complain body is mandatory", findViewById<RelativeLayout>(ViewIds.rl_complain))
        }
    }

    /**
     * Each call sets a new layout manager and a new adapter over the same list object, so the
     * whole conversation is rebound from the top rather than only the new rows. The listener
     * passed in has an empty click body.
     */
    fun setRv(list: List<String>) {
        findViewById<RecyclerView>(ViewIds.rvComplain).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.rvComplain).adapter =
            ComplainAdapter(this, list, object : ChapterSelectListner {
                override fun click(position: Int) {
                }
            })

    }


    protected fun hideKeyboard(view: View) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
