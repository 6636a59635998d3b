/*
 * Shows the quiz questions as a five-column grid in a bottom sheet and reports which one the user
 * picks. The context, the list and the listener are set only by the three-argument constructor and
 * are not saved anywhere the system can restore. A tap in the grid reaches the listener given to
 * the adapter, which passes the position to the caller's listener and then closes the sheet. The
 * close icon only dismisses the sheet.
 */
package com.talnenia.connect.quizrevamp.create.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.quizrevamp.create.adapter.AdapterNavigationQuestion
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import com.talnenia.connect.quizrevamp.utils.QuizEventListener
import java.util.ArrayList

class QuestionNavigationFragment():RoundedBottomSheetDialogFragment() {

    lateinit var ctx:Context
    /**
     * This same list object is handed to the adapter, so the grid shows whatever the list holds
     * when the view is built.
     */
    lateinit var list:ArrayList<DataItem>
    lateinit var mListener:QuizEventListener

    constructor(
        ctx:Context,
        list:ArrayList<DataItem>,
        mListener:QuizEventListener
    ) : this() {
        this.ctx = ctx
        this.list = list
        this.mListener = mListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has none of its values, so it closes itself before it shows.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.question_navigation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.imgSheetClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvQuestions).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(ViewIds.rvQuestions).layoutManager = GridLayoutManager(ctx, 5)
        // Wrapping the caller's listener lets one pick both reach the caller and dismiss the
        // sheet.
        requireView().findViewById<RecyclerView>(ViewIds.rvQuestions).adapter = AdapterNavigationQuestion(ctx, list,
            object : QuizEventListener {
                override fun click(pos: Int) {
                    mListener.click(pos)
                    dismiss()
                }

            }
            )
    }


}
