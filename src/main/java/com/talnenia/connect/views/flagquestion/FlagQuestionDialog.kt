/*
 * Shows a full-screen bottom sheet where the user flags the current quiz question. Tapping submit
 * builds one comment string from the feedback text and three switch states and stores it in body,
 * then callFlagQuestionsApi reads body and sends it. The request also carries the question id and
 * type, read from static members of MainQuizActivity, and the organization id from Utils. A
 * network failure shows a toast and closes the sheet.
 */
package com.talnenia.connect.views.flagquestion

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.flagquestion.ReqFlagQuestion
import com.talnenia.connect.model.flagquestion.RespFlagQuestion
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.quiz.MainQuizActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FlagQuestionDialog  : BottomSheetDialogFragment() {

    private val utils: Utils by inject()
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Holds the composed comment between the submit handler and callFlagQuestionsApi. It stays
     * empty until the first submit, and each submit overwrites it before the request is built.
     */
    var body = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_flag_questions, container, false)
        // Sets the host activity's soft-input state to hidden when the sheet's view is inflated.
        // activity!! throws if the fragment is not attached at this point.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.btSubmit).setOnClickListener {
            val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput switches the keyboard between shown and hidden, so its effect
            // depends on whether the keyboard is up at the moment of the tap.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            // Parts are joined with two spaces. For example, feedback "Wrong answer" with only
            // swTwo on gives "Wrong answer  Subject is incorrect:false  Question is incorrect:true
            // Options are incorrect:false".
            body = "${requireView().findViewById<EditText>(ViewIds.etFeedback).text}" +
                    "  Subject is incorrect:${requireView().findViewById<SwitchCompat>(ViewIds.swOne).isChecked}" +
                    "  Question is incorrect:${requireView().findViewById<SwitchCompat>(ViewIds.swTwo).isChecked}" +
                    "  Options are incorrect:${requireView().findViewById<SwitchCompat>(ViewIds.swThree).isChecked}"
            callFlagQuestionsApi()
        }
        requireView().findViewById<ImageView>(ViewIds.imgClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, and MATCH_PARENT on both axes makes the sheet
        // fill the screen.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    }


    fun callFlagQuestionsApi() {
        // With no stored token the default " " is used, so the header becomes "Bearer " followed
        // by a single space.
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqFlagQuestion = ReqFlagQuestion()
        reqFlagQuestion.comment = body
        // Id and type are whatever MainQuizActivity's static fields hold when submit is tapped,
        // not values passed to this dialog.
        reqFlagQuestion.flagableId = MainQuizActivity.queId
        reqFlagQuestion.flagableType = MainQuizActivity.queType
        // Every request sent from here marks the flag with status true.
        reqFlagQuestion.status = true
        reqFlagQuestion.orgId = utils.getOrgId()

        val callFlagQuestionsApi = userService.flagQuestions(token, reqFlagQuestion)
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, where the Toast and dismiss calls run.
        callFlagQuestionsApi.enqueue(object : Callback<RespFlagQuestion> {
            override fun onFailure(call: Call<RespFlagQuestion>, t: Throwable) {
                Toast.makeText(context, "flag question unsuccessfull", Toast.LENGTH_SHORT).show()
                dismiss()
            }

            override fun onResponse(
                call: Call<RespFlagQuestion>,
                response: Response<RespFlagQuestion>
            ) {
                val statusCode = response.code()
                // Only a 200 shows the success message and closes the sheet. Any other code leaves
                // it open and shows the failure message.
                if (statusCode == 200) {
                    Toast.makeText(context, "flag question successfully", Toast.LENGTH_SHORT).show()

                    dismiss()
                } else {
                    Toast.makeText(context, "flag question unsuccessfull", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
