/*
 * Shows a bottom sheet with one message and two buttons, and reports which button was tapped. The
 * three texts are kept in the arguments bundle, so the getters can read them back after the sheet
 * is recreated. The listener is set only by the four-argument constructor. Each button sends an
 * analytics event named "Quiz Proceed to Preview" with the stored quiz id and its own action. It
 * then calls the listener with 1 for confirm or 2 for cancel and closes the sheet.
 */
package com.talnenia.connect.quizrevamp.create.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class ConfirmationFragment():RoundedBottomSheetDialogFragment() {

    /**
     * Each getter reads the bundle on every access. A missing key makes the !! throw, so the sheet
     * depends on the arguments that the secondary constructor builds.
     */
    val label:String get() = requireArguments().getString("label")!!
    val btnOne:String get() = requireArguments().getString("btnOne")!!
    val btnTwo:String get() = requireArguments().getString("btnTwo")!!
    lateinit var mListener: EventListeners

    constructor(
        label:String,
        btnOne:String,
        btnTwo:String,
        mListener: EventListeners
    ) : this() {
        this.mListener = mListener
        arguments = bundleOf("label" to label, "btnOne" to btnOne, "btnTwo" to btnTwo)
    }

    /**
     * Koin resolves this lazily, so the lookup happens on the first button tap and not when the
     * sheet is created.
     */
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has no listener, so it closes itself.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.confirmation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tvLabel).text = label
        requireView().findViewById<MaterialButton>(ViewIds.btnConfirm).text = btnOne
        requireView().findViewById<MaterialButton>(ViewIds.btnCancel).text = btnTwo

        requireView().findViewById<MaterialButton>(ViewIds.btnConfirm).setOnClickListener {
            val map = HashMap<String,String>()

            // When no quiz id is stored, the default 0 is sent as the string "0".
            map["quiz_id"] = Prefs.getLong("quizid", 0).toString()
            map["action"] = "Yes"

            utils.sendDataToSegment(map, "Quiz Proceed to Preview", requireContext())

            // Code 1 means confirm, and the cancel button sends 2 through the same method before
            // both close the sheet.
            mListener.click(1)
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnCancel).setOnClickListener {
            val map = HashMap<String,String>()

            map["quiz_id"] = Prefs.getLong("quizid", 0).toString()
            map["action"] = "cancel"

            utils.sendDataToSegment(map, "Quiz Proceed to Preview", requireContext())

            mListener.click(2)
            dismiss()
        }

    }
}
