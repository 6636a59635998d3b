/*
 * Shows a single-choice question and, each time the next-question button is tapped, maps the
 * checked radio button to its localized answer string and stores it in meetNeeds. onCreateView
 * supplies the layout, and onViewCreated wires the button once that layout exists.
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

class FeedbackFragmentFour : Fragment() {
    /**
     * Empty until the first tap. Each later tap overwrites it with the current choice.
     */
    private var meetNeeds = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnNextQuestion).setOnClickListener {
            // An unchecked group reports -1, which lands in else like any unlisted id and stores
            // the literal "Other".
            val answer = when (this.view!!.findViewById<RadioGroup>(com.connect.talnenia.R.id.radioGroupFour).checkedRadioButtonId){
                R.id.mcb1 -> getString(R.string.extremely_well)
                R.id.mcb2 -> getString(R.string.very_well)
                R.id.mcb3 -> getString(R.string.somewhat_well)
                R.id.mcb4 -> getString(R.string.not_so_well)
                R.id.mcb5 -> getString(R.string.not_at_all_well)
                else -> "Other"
            }
            meetNeeds = answer
        }

    }

}
