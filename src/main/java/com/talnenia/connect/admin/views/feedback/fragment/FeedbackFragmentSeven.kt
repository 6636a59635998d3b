/*
 * Asks how long the user has been a customer as a single-choice question. Tapping the
 * next-question button reads the radio group's checked id and saves the matching localized string
 * in howLongCustomer. The layout is inflated in onCreateView, and the listener is attached in
 * onViewCreated after the view exists.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton

class FeedbackFragmentSeven : Fragment() {
    /**
     * Empty until the first tap, then replaced by the latest choice on every tap.
     */
    private var howLongCustomer = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback_seven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnNextQuestion).setOnClickListener {
            // With mcb3 checked, a tap stores the six_months_to_a_year text. With nothing checked
            // the id is -1, and else stores "Other".
            val answer = when (this.view!!.findViewById<RadioGroup>(com.connect.talnenia.R.id.radioGroupSeven).checkedRadioButtonId){
                R.id.mcb1 -> getString(R.string.this_is_my_first_purchase)
                R.id.mcb2 -> getString(R.string.less_than_six_months)
                R.id.mcb3 -> getString(R.string.six_months_to_a_year)
                R.id.mcb4 -> getString(R.string._1_2_years)
                R.id.mcb5 -> getString(R.string._3_or_more_years)
                R.id.mcb6 -> getString(R.string.i_haven_t_made_a_purchase_yet)
                else -> "Other"
            }
            howLongCustomer = answer
        }

    }

}
