/*
 * Collects a two-face rating and a free-text comment, and posts them as feedback. onCreateView
 * inflates the layout and wires the smiley listener, which records the choice in rat and swaps the
 * face images. onViewCreated wires the submit button to callFeedbackApi. That method builds the
 * request from rat, the comment text and values stored in preferences, then sends it
 * asynchronously. rat is the only state shared between the listener and the request, and it stays
 * empty if the user never picks a face.
 */
package com.talnenia.connect.views.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.chirm.connect.R
import com.hsalf.smilerating.SmileRating
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.feedback.ReqFeedback
import com.talnenia.connect.model.feedback.RespFeedback
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_feedback_dialog.view.*
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Covers the deprecated Resources.getDrawable(int) calls in the smiley listener.
 */
@Suppress("DEPRECATION")
class FeedbackDialog : DialogFragment() {
    private val utils: Utils by inject()

    val userService = ApiUtils.getUserService()
    /**
     * Holds "BAD" or "GREAT" once a face is chosen; NONE and any other smiley leave the last
     * choice in place.
     */
    var rat = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_feedback_dialog, container, false)
        // Keeps the keyboard hidden when the dialog opens; activity!! assumes the fragment is
        // attached, which holds while its view is being created.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The reselected flag is ignored, so picking the same face again just reapplies the same
        // images. Smileys other than BAD, GREAT or NONE match no branch and change nothing.
        view.smile_rating.setOnSmileySelectionListener { smiley, reselected ->
            when (smiley) {
                SmileRating.BAD -> {
                    rat = "BAD"
                    view.bad_img.setImageDrawable(resources.getDrawable(R.drawable.face_bad))
                    view.good_img.setImageDrawable(
                        resources.getDrawable(
                            R.drawable.face_good_unselected
                        )
                    )
                }
                SmileRating.NONE -> {

                }
                SmileRating.GREAT -> {
                    rat = "GREAT"
                    view.bad_img.setImageDrawable(resources.getDrawable(R.drawable.face_bad_unselected))
                    view.good_img.setImageDrawable(
                        resources.getDrawable(
                            R.drawable.face_great_selected
                        )
                    )
                }
            }
        }

        view.tvClose.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() is the view passed in here, so the button is wired only once the layout
        // exists.
        requireView().btSubmit.setOnClickListener {
            callFeedbackApi()
        }
    }

    override fun onStart() {
        super.onStart()
        // Width fills the screen, and the height is a fixed 1300 raw pixels, so the dialog's
        // physical size varies with screen density; dialog!! assumes the fragment is shown as a
        // dialog.
        dialog!!.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, 1300)
    }


    fun callFeedbackApi() {
        // With no stored token, the header is the prefix followed by a single space.
        val token = "Bearer " + Prefs.getString("token", " ")
        val request = ReqFeedback()
        request.orgId = utils.getOrgId()
        request.comment = requireView().etFeedback.text.toString()
        // The type and id are read from preferences at submit time, so they reflect whatever was
        // stored last, not values handed to this dialog.
        request.feedbackType = Prefs.getString("feedbacktype", "")
        request.feedbackableId = Prefs.getString("feedbackid", "")
        request.source = "mobile"
        request.rating = rat
        // This client always sends an empty resolution.
        request.resolution = ""

        // Retrofit delivers both callbacks on the main thread on Android, so they can touch views
        // directly.
        userService.postFeedback(token, request).enqueue(object : Callback<RespFeedback> {
            override fun onResponse(call: Call<RespFeedback>, response: Response<RespFeedback>) {
                // A dialog closed before the answer has no view left to change.
                if (view == null) return
                // Only a 200 ends on the success screen; the null checks cover a layout that lacks
                // either view. Any other status keeps the form, to send it again.
                if (response.code() == 200) {
                    if(requireView().contentScreen!=null && requireView().success_screen!=null) {
                        requireView().contentScreen.visibility = View.GONE
                        requireView().success_screen.visibility = View.VISIBLE
                    }
                } else {
                    utils.showError("Could not send the feedback, please try again")
                }
            }

            // A network failure keeps the form too.
            override fun onFailure(call: Call<RespFeedback>, t: Throwable) {
                utils.showError("Could not send the feedback, please try again")
            }
        })
    }
}
