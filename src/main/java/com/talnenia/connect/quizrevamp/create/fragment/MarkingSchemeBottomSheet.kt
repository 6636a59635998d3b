/*
 * Lets the user edit a marking scheme of positive, negative and partial marks, and hands the
 * values back through a listener. The three starting values are kept in the arguments bundle and
 * fill the text fields. The context and the listener are set only by the five-argument
 * constructor. Tapping the add label checks that the positive marks are non-zero, then passes the
 * three numbers and the checkbox state to the listener and closes the sheet. If the check fails, a
 * toast asks for positive marks and the sheet stays open.
 */
package com.talnenia.connect.quizrevamp.create.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.utils.MarkingSchemeListener
import kotlin.math.abs

class MarkingSchemeBottomSheet() : BottomSheetDialogFragment() {
    lateinit var ctx: Context
    /**
     * Bundle.getFloat returns 0f for a missing key, so these getters throw only when the arguments
     * themselves are null.
     */
    val positive: Float get() = requireArguments().getFloat("positive")
    val negative: Float get() = requireArguments().getFloat("negative")
    val partial: Float get() = requireArguments().getFloat("partial")
    lateinit var mListener: MarkingSchemeListener

    constructor(
        ctx: Context,
        positive: Float,
        negative: Float,
        partial: Float,
        mListener: MarkingSchemeListener
    ) : this() {
        this.ctx = ctx
        this.mListener = mListener
        arguments = bundleOf("positive" to positive, "negative" to negative, "partial" to partial)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it has to be in place before the dialog is built.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.BottomSheetDialog
        )
        // A sheet the system recreated has no listener, so it closes itself.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.marking_scheme_bottomsheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Float.toString shows whole numbers with a decimal part, so 4f appears as "4.0".
        requireView().findViewById<EditText>(ViewIds.etPositiveMarks).setText(positive.toString())
        requireView().findViewById<EditText>(ViewIds.etNegativeMarks).setText(negative.toString())
        requireView().findViewById<EditText>(ViewIds.etPartialMarks).setText(partial.toString())

        // Moves the cursor to the end of the prefilled text, so typing adds to it instead of going
        // in front of it.
        requireView().findViewById<EditText>(ViewIds.etPositiveMarks).setSelection(requireView().findViewById<EditText>(ViewIds.etPositiveMarks).length())
        requireView().findViewById<EditText>(ViewIds.etNegativeMarks).setSelection(requireView().findViewById<EditText>(ViewIds.etNegativeMarks).length())
        requireView().findViewById<EditText>(ViewIds.etPartialMarks).setSelection(requireView().findViewById<EditText>(ViewIds.etPartialMarks).length())

        requireView().findViewById<MaterialTextView>(ViewIds.tvAdd).setOnClickListener {
            // Empty, non-numeric or zero text, such as "", "abc" or "0.0", all parses to 0f and
            // blocks the submit.
            if ((requireView().findViewById<EditText>(ViewIds.etPositiveMarks).text.toString().toFloatOrNull() ?: 0f) == 0f) {
                Toast.makeText(ctx, "Add positive marks", Toast.LENGTH_SHORT).show()
            } else {
                // The sign typed for negative marks is ignored, so "2" and "-2" both reach the
                // listener as -2.0. Blank negative or partial fields become 0.
                mListener.click(
                    requireView().findViewById<EditText>(ViewIds.etPositiveMarks).text.toString().toFloat(),
                    // negative marks are sent with a leading minus
                    -abs(requireView().findViewById<EditText>(ViewIds.etNegativeMarks).text.toString().toFloatOrNull() ?: 0f),
                    requireView().findViewById<EditText>(ViewIds.etPartialMarks).text.toString().toFloatOrNull() ?: 0f,
                    requireView().findViewById<CheckBox>(ViewIds.cbMarkingScheme).isChecked
                )
                dismiss()
            }

        }

    }
}
