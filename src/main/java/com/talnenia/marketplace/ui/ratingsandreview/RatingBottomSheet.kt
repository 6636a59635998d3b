/*
 * A bottom sheet that collects a star rating and a review for the purchase named by its "inv_id"
 * argument and submits them through the user service. The submit button checks that at least one
 * star is set, then builds a map request. On the answer, it shows the server's message and closes
 * only on success. The callbacks return early once the fragment is no longer added, because they
 * can arrive after the sheet was dismissed.
 */
package com.talnenia.marketplace.ui.ratingsandreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.ResponseMessage
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.marketplace.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks a learner who is well into a purchased course (the purchase "inv_id") for a rating and a review. */
class RatingBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_course_rating, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rating = view.findViewById<RatingBar>(R.id.rbCourseRating)
        val review = view.findViewById<EditText>(R.id.etCourseReview)
        val error = view.findViewById<TextView>(R.id.tvRatingError)
        view.findViewById<View>(R.id.btnSubmitReview).setOnClickListener {
            // Fewer than one star blocks the submission with an inline error, and nothing is sent.
            if (rating.rating < 1f) {
                error.text = "Please rate the course"
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // A missing inv_id is sent as an empty string. The rating is truncated, so 3.5 stars
            // becomes 3. The review is trimmed and may be empty.
            val request = mapOf<String, Any>("inv_id" to (arguments?.getString("inv_id") ?: ""),
                "rating" to rating.rating.toInt(), "review" to review.text.toString().trim())
            ApiUtils.getUserService().submitCourseReview("Bearer ${Prefs.getString("token", "")}", request)
                .enqueue(object : Callback<ResponseMessage> {
                    override fun onResponse(call: Call<ResponseMessage>, response: Response<ResponseMessage>) {
                        // A late answer after dismissal would otherwise use a null context and
                        // call dismiss on a detached fragment.
                        if (!isAdded) return
                        // The message comes from the body's message first (present on 2xx
                        // answers). Otherwise it comes from the JSON error body's "message", and
                        // otherwise from the fallback text.
                        val message = response.body()?.message ?: runCatching {
                            JSONObject(response.errorBody()!!.string()).getString("message")
                        }.getOrDefault("Unable to submit the review")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // On a non-2xx answer the sheet stays open so the user can resubmit.
                        if (response.isSuccessful) dismiss()
                    }

                    override fun onFailure(call: Call<ResponseMessage>, t: Throwable) {
                        if (!isAdded) return
                        Toast.makeText(context, "Unable to submit the review", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    companion object {
        /**
         * Arguments survive fragment recreation, so inv_id is not lost.
         */
        fun newInstance(invId: String?) = RatingBottomSheet().apply { arguments = Bundle().apply { putString("inv_id", invId) } }
    }
}
