/*
 * Displays a bottom sheet whose four text fields show the course, subject, chapter and subtopic
 * strings supplied in the fragment's arguments.
 */
package com.talnenia.connect.views.quizoftheday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class InfoBottomSheet: BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws if the sheet was shown without an arguments Bundle, so callers must
        // set one with the keys course, subject, chapter and subtopic before showing it. The view
        // is already available here because onViewCreated runs after onCreateView has returned it.
        this.view!!.findViewById<TextView>(com.connect.talnenia.R.id.tvCourse).text = arguments!!.getString("course")
        this.view!!.findViewById<TextView>(com.connect.talnenia.R.id.tvSubject).text = arguments!!.getString("subject")
        this.view!!.findViewById<TextView>(com.connect.talnenia.R.id.tvChapter).text = arguments!!.getString("chapter")
        this.view!!.findViewById<TextView>(com.connect.talnenia.R.id.tvSubtopic).text = arguments!!.getString("subtopic")

    }



}
