/*
 * A bottom sheet that lists an attempt's questions by section through QuizSectionsAdapter. Its
 * data arrives only through the secondary constructor and is kept in plain fields, not in fragment
 * arguments. It must therefore be built with that constructor right before it is shown. A tap on a
 * question passes through a wrapping listener that forwards the position to the screen's listener
 * and closes the sheet.
 */
package com.talnenia.connect.quizrevamp.student.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.model.preview.QuestionHolder
import com.talnenia.connect.quizrevamp.student.adapter.QuizSectionsAdapter
import com.talnenia.connect.quizrevamp.utils.QuizEventListener

/**
 * The questions of an attempt by section; a tap hands the question's position to the listener and closes the sheet.
 * During an attempt answeredQuestionsMap colours the answered ones; in the analysis (null) tiles show the result.
 */
class QuizNavigationBottomSheet() : BottomSheetDialogFragment() {
    lateinit var ctx: Context
    var isAnalysis = false
    /**
     * These collections are the caller's own objects, handed on to the adapter without copying, so
     * the sheet shows them as they are when it opens.
     */
    lateinit var questionsList: ArrayList<QuestionData>
    lateinit var sectionsList: ArrayList<Long>
    lateinit var sectionMap: HashMap<Long, QuestionHolder>
    var answeredQuestionsMap: HashMap<Int, Int>? = null
    lateinit var mListener: QuizEventListener

    /**
     * The framework only ever uses the no-argument constructor; this one is for the screen and is
     * the only place the lateinit fields are set.
     */
    constructor(
        ctx: Context,
        isAnalysis: Boolean,
        questionsList: ArrayList<QuestionData>,
        sectionsList: ArrayList<Long>,
        sectionMap: HashMap<Long, QuestionHolder>,
        answeredQuestionsMap: HashMap<Int, Int>?,
        mListener: QuizEventListener
    ) : this() {
        this.ctx = ctx
        this.isAnalysis = isAnalysis
        this.questionsList = questionsList
        this.sectionsList = sectionsList
        this.sectionMap = sectionMap
        this.answeredQuestionsMap = answeredQuestionsMap
        this.mListener = mListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has none of its values, so it closes itself before it shows.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.quiz_navigation_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.imgSheetClose).setOnClickListener { dismiss() }
        val sections = view.findViewById<RecyclerView>(R.id.rvQuizSections)
        // ctx is the caller's context, not the fragment's own; it serves the layout manager and
        // the adapter.
        sections.layoutManager = LinearLayoutManager(ctx)
        // isAnalysis is not handed to the adapter; answeredQuestionsMap goes on as given, null
        // included.
        sections.adapter = QuizSectionsAdapter(ctx, questionsList, sectionsList, sectionMap, answeredQuestionsMap,
            object : QuizEventListener {
                // The caller's listener runs before the sheet closes, so it acts while the sheet
                // is still attached.
                override fun click(pos: Int) {
                    mListener.click(pos)
                    dismiss()
                }
            })
    }
}
