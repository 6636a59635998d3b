/*
 * Shows a bottom sheet where the user picks a smiley rating and may type a comment, then posts
 * both as feedback. Picking a smiley reveals the submit button and stores a rating string in rat.
 * Tapping submit builds the request from that string, the comment field, the org id from Utils and
 * values kept in Prefs. The request is queued with a bearer token, and the sheet closes without
 * waiting for the reply.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hsalf.smilerating.SmileRating
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.feedback.ReqFeedback
import com.talnenia.connect.model.feedback.RespFeedback
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedBackBottomSheetFragment : BottomSheetDialogFragment() {
    private val utils by inject<Utils>()
    /**
     * Rating sent to the server, set by the smiley listener to "1" through "5"; it stays empty
     * until a smiley is chosen.
     */
    var rat = ""
    val userService: UserService = ApiUtils.getUserService()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_feed_back_bottom_sheet, container, false)
        // Keeps the soft keyboard hidden when the sheet opens, even though the sheet holds a text
        // field; the !! throws if the fragment has no activity.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmileRating>(com.connect.talnenia.R.id.smile_rating).setOnRatingSelectedListener { rating, reselected -> Log.i("hdfskdlf","kjbkcn") }
        // The submit button becomes visible only here, so a rating is normally chosen before
        // callFeedbackApi can run.
        requireView().findViewById<SmileRating>(com.connect.talnenia.R.id.smile_rating).setOnSmileySelectionListener { smiley, reselected ->

            requireView().findViewById<Button>(com.connect.talnenia.R.id.btSubmit).visibility = View.VISIBLE
            // Maps the five smiley levels to ordinal strings, so GOOD gives "4"; any other value
            // gives "7".
            when (smiley) {
                SmileRating.TERRIBLE -> {
                    rat = "1"
                }
                SmileRating.BAD -> {
                    rat = "2"
                }
                SmileRating.OKAY -> {
                    rat = "3"
                }
                SmileRating.GOOD -> {
                    rat = "4"
                }
                SmileRating.GREAT -> {
                    rat = "5"
                }
                else -> {
                    rat = "7"
                }
            }
        }

        requireView().findViewById<Button>(com.connect.talnenia.R.id.btSubmit).setOnClickListener {
            callFeedbackApi()
        }
    }
    fun callFeedbackApi(){
        val token = "Bearer " + Prefs.getString("token", " ")
        val reqFeedback = ReqFeedback()
        reqFeedback.orgId = utils.getOrgId()
        reqFeedback.comment = requireView().findViewById<EditText>(com.connect.talnenia.R.id.etFeedback).text.toString()
        // The feedback type and target id are read from Prefs and are empty strings if never
        // stored.
        reqFeedback.feedbackType = Prefs.getString("feedbacktype","")
        reqFeedback.feedbackableId = Prefs.getString("feedbackid","")
        reqFeedback.source = "mobile"
        reqFeedback.rating = rat
        reqFeedback.resolution = ""

        userService.postFeedback(token,reqFeedback).enqueue(object : Callback<RespFeedback> {
            override fun onResponse(
                call: Call<RespFeedback>,
                response: Response<RespFeedback>
            ) {
                // Both branches and onFailure just dismiss, so the HTTP status does not change
                // what the user sees.
                if(response.code() == 200){
                    dismiss()
                }
                else{
                    dismiss()
                }
            }

            override fun onFailure(call: Call<RespFeedback>, t: Throwable) {
                dismiss()
            }

        })

        // Runs right after the call is queued, so the sheet closes before any response arrives.
        this.dismiss()
    }
}
