/*
 * Bottom sheet showing a batch title and that batch's courses in a vertical list. The caller's
 * batch name and course list go into the arguments, the list as a Gson JSON string. Both are read
 * back when the view is built, so they survive recreation through the no-argument constructor.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.gson.Gson
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.views.batch.adapter.CourseAdapter
import com.talnenia.connect.utils.jsonArgument

/**
 * Read-only bottom sheet listing the courses of one batch. The list and context come from the
 * caller (a recreated sheet takes its host's context in onAttach), and mContext is used in place of
 * the fragment's own context for the layout manager and adapter.
 */
class CourseBottomFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Null when no name was passed, which leaves the title empty.
     */
    private val batchName: String? get() = requireArguments().getString("batchName")
    /**
     * Built once, on first access in onViewCreated, by jsonArgument from the JSON string the
     * constructor stores under "courseList".
     */
    private val courseList: ArrayList<CourseOfferedItem> by lazy {
        jsonArgument<ArrayList<CourseOfferedItem>>("courseList")
    }
    private lateinit var mContext: Context

    constructor(
        batchName: String?,
        courseList: ArrayList<CourseOfferedItem>,
        mContext: Context
    ) : this() {
        arguments = bundleOf("batchName" to batchName, "courseList" to Gson().toJson(courseList))
        this.mContext = mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so mContext is set by the time onViewCreated reads
        // it; a context given to the constructor is kept.
        if (!::mContext.isInitialized) mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_course_bottomsheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        requireView().findViewById<TextView>(ViewIds.tvBatchTitle).text = batchName

        // LinearLayoutManager defaults to a vertical list, one course per row.
        requireView().findViewById<RecyclerView>(ViewIds.rvAllCourses).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.rvAllCourses).adapter =
            CourseAdapter(courseList, mContext)
    }
}
