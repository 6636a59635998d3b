/*
 * Gathers a multi-select answer from ten checkboxes and keeps descriptionList in step with which
 * boxes are ticked. The layout comes from onCreateView. onViewCreated then gives each box the same
 * listener, which adds the box's label text on check and removes it on uncheck, and it also sets a
 * listener on the next-question button. The list is fragment state, so it lives only as long as
 * this fragment instance.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

class FeedbackFragmentThree : Fragment() {
    /**
     * Holds labels in tick order: ticking mcb3 then mcb1 gives [mcb3's label, mcb1's label], and
     * unticking mcb3 leaves only mcb1's label. Stored values are display text, so changing a
     * checkbox string changes what is kept.
     */
    private val descriptionList = ArrayList<String>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // remove deletes only the first equal string, so if two boxes shared a label, each tick
        // would add a copy and each untick would drop one. The listener also fires when the
        // checked state is set from code, not just on taps.
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb1).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb3).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb4).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb5).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb6).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb7).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb8).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb9).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        // mcb10 is the last box wired here. A box added to the layout puts nothing in
        // descriptionList until it is given the same listener.
        this.view!!.findViewById<MaterialCheckBox>(com.connect.talnenia.R.id.mcb10).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){ descriptionList.add(buttonView.text.toString()) }else{ descriptionList.remove(buttonView.text.toString()) }
        }
        this.view!!.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnNextQuestion).setOnClickListener {

        }
    }

}
