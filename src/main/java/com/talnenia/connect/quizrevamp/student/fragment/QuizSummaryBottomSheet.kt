/*
 * A confirmation sheet shown before an attempt ends. The title, the button texts, the attempt id
 * and the count of unsent answers go into the fragment arguments and are read back through
 * getters, so they survive recreation. The context and the listener are plain fields and do not
 * survive it. Only the positive button reports to the listener.
 */
package com.talnenia.connect.quizrevamp.student.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talnenia.connect.quizrevamp.utils.QuizEventListener

/**
 * Asks to end the attempt, telling how many answers have not reached the server yet; the positive button hands 1 to
 * the listener, the negative one closes the sheet.
 */
class QuizSummaryBottomSheet() : BottomSheetDialogFragment() {
    lateinit var ctx: Context
    /**
     * Each getter reads the arguments on every access; a missing string makes !! throw, so a sheet
     * not built with the full constructor cannot bind its texts.
     */
    val title: String get() = requireArguments().getString("title")!!
    /**
     * getLong and getInt return 0 for an absent key.
     */
    val attemptId: Long get() = requireArguments().getLong("attemptId")
    val offlineCount: Int get() = requireArguments().getInt("offlineCount")
    val positiveText: String get() = requireArguments().getString("positiveText")!!
    val negativeText: String get() = requireArguments().getString("negativeText")!!
    lateinit var mListener: QuizEventListener

    constructor(
        ctx: Context,
        title: String,
        attemptId: Long,
        offlineCount: Int,
        positiveText: String,
        negativeText: String,
        mListener: QuizEventListener
    ) : this() {
        this.ctx = ctx
        this.mListener = mListener
        arguments = bundleOf(
            "title" to title, "attemptId" to attemptId, "offlineCount" to offlineCount,
            "positiveText" to positiveText, "negativeText" to negativeText
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has no listener, so it closes itself.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.quiz_summary_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvSummaryTitle).text = title
        val offline = view.findViewById<TextView>(R.id.tvSummaryOffline)
        // The warning shows only when at least one answer is pending: offlineCount 3 shows it, 0
        // hides it. The text is set either way.
        offline.visibility = if (offlineCount > 0) View.VISIBLE else View.GONE
        // offlineCount fills the string's format argument, e.g. 3 answers not sent.
        offline.text = ctx.getString(R.string.quizrevamp_answers_not_sent, offlineCount)
        view.findViewById<TextView>(R.id.btSummaryYes).apply {
            text = positiveText
            setOnClickListener {
                // The listener always gets 1; the negative button never calls it.
                mListener.click(1)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.btSummaryNo).apply {
            text = negativeText
            setOnClickListener { dismiss() }
        }
    }
}
