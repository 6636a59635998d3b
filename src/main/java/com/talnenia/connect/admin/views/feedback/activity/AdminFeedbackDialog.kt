/*
 * Runs a one-question-at-a-time feedback form in a dialog and submits every chosen answer together
 * at the end. The question list travels as JSON in the arguments bundle and is decoded lazily into
 * resp. count points at the current question: previewQues shows its text, and setRev builds an
 * option list whose tap callback writes the chosen text into respStr. The next button turns
 * respStr into a ResponsesItem, clears it, and either moves to the next question or, on the last
 * one, hands the whole list to the view model. The success observer shows the returned message and
 * dismisses; the error observer only dismisses.
 */
package com.talnenia.connect.admin.views.feedback.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback
import com.talnenia.connect.admin.model.feedback.RespFetchAdminFeedbackV2
import com.talnenia.connect.admin.model.feedback.ResponsesItem
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedback.adapter.AdminFeedbackAdapter
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.utils.jsonArgument
import org.koin.android.ext.android.inject

class AdminFeedbackDialog() : DialogFragment()  {
    /**
     * Set by the secondary constructor, or by onAttach when the dialog was created through the
     * empty constructor.
     */
    lateinit var ctx: Context
    /**
     * Decoded from the "resp" argument on first access, so it is available whenever the arguments
     * hold that JSON, including after the fragment is rebuilt through the empty constructor.
     */
    val resp: RespFetchAdminFeedbackV2 by lazy {
        jsonArgument<RespFetchAdminFeedbackV2>("resp")
    }

    /**
     * Puts the questions in the arguments bundle rather than only in a field, so they outlive
     * recreation, which goes through the empty constructor.
     */
    constructor(
        ctx: Context,
        resp: RespFetchAdminFeedbackV2
    ) : this() {
        this.ctx = ctx
        arguments = bundleOf("resp" to Gson().toJson(resp))
    }

    /**
     * Index into resp.questions of the question on screen; it starts at 0 and stops at
     * questions.size - 1.
     */
    var count:Int=0
    /**
     * Collected answers in question order, one added per accepted press of the next button.
     */
    var responsesItemList = ArrayList<ResponsesItem>()
    private val TAG = "AdminFeedbackActivityTAG"
    private var body: ReqAdminFeedback = ReqAdminFeedback()
    /**
     * Text of the option picked for the current question; a blank value means nothing is picked
     * and blocks the next button.
     */
    var respStr = ""
    private val feedbackViewModel: FeedbackViewModel by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!::ctx.isInitialized) ctx = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_admin_feedback, container, false)


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        previewQues()

        feedbackViewModel.storeFeedbackSuccess().observe(viewLifecycleOwner) {
            Toast.makeText(ctx,it.messages,Toast.LENGTH_SHORT).show()
            dismiss()
        }
        feedbackViewModel.feedbackError().observe(viewLifecycleOwner) {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnNextQuestion)
            .setOnClickListener {

                Log.i("requested+count", count.toString())
                if (respStr.isNotBlank()) {

                    // With 3 questions, presses at count 0 and 1 store an answer and advance; at
                    // count 2, which equals size - 1, the third answer is stored and the list of 3
                    // is submitted.
                    if (count != resp.questions!!.size - 1) {
                        val respItem = ResponsesItem()
                        respItem.index = resp.questions!!.get(count)!!.index
                        respItem.type = resp.questions!!.get(count)!!.type
                        respItem.response = respStr
                        responsesItemList.add(respItem)
                        // Clearing the selection forces a new pick, because the next question gets
                        // a fresh adapter with no row highlighted.
                        respStr = ""
                        count++

                        previewQues()
                    } else {
                        val respItem = ResponsesItem()
                        respItem.index = resp.questions!!.get(count)!!.index
                        respItem.type = resp.questions!!.get(count)!!.type
                        respItem.response = respStr
                        responsesItemList.add(respItem)
                        respStr = ""

                        Log.i("requested", responsesItemList.toString())
                        // The dialog stays open until storeFeedbackSuccess or feedbackError fires
                        // one of the observers registered above.
                        feedbackViewModel.storeAdminFeedbackV2(responsesItemList)
                    }

                }else{
                    Toast.makeText(ctx,"Please select atleast one option ",Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Shows the question at count; it must run after count changes so the text and options match
     * that index.
     */
    fun previewQues() {

        requireView().findViewById<TextView>(com.connect.talnenia.R.id.textView23).text = resp.questions!!.get(count)!!.question

        val ans = resp.questions!!.get(count)!!.answer
        // The options list is rebuilt when the question has answers and cleared otherwise.
        if (ans!!.isNotEmpty())
            setRev()
        else
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvFeedbackOptions).adapter = null

    }

    /**
     * Builds a new adapter for every question, so the highlight from the previous question does
     * not carry over.
     */
    fun setRev() {
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvFeedbackOptions).layoutManager =
            LinearLayoutManager(ctx)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvFeedbackOptions).adapter = AdminFeedbackAdapter(
            ctx,
            resp.questions!!.get(count)!!.answer as ArrayList<String>,
            object : EventListeners {
                // Maps the tapped row back to the option text of the current question, so respStr
                // always holds a string from that question's answer list.
                override fun click(pos: Int) {
                    //selected option is added here
                    respStr = resp.questions!!.get(count)!!.answer!!.get(pos)!!
                }
            })
    }

    /**
     * Sends body with orgId taken from preferences, and on a successful response records the
     * current time under "feedback_time" before dismissing.
     */
    private fun callSubmitFeedbackAPI() {

        body.orgId = Prefs.getString("my_organization", "")

        feedbackViewModel.submitFeedback(body)

        feedbackViewModel.adminFeedbackResponse().observe(this) {
            Log.d(TAG, it.messages!!)
            Prefs.putLong("feedback_time", System.currentTimeMillis())
            dismiss()
        }
        feedbackViewModel.feedbackError().observe(this) {
            Log.d(TAG, it)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        feedbackViewModel.disposeElements()
    }

    override fun onStart() {
        super.onStart()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog?.let { it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

    }

}
