/*
 * Shows a bottom sheet that lists lecture visit logs through VideoLectureLogAdapter, or a no-items
 * message when the list is empty. The list and context normally come from the secondary
 * constructor. When the framework rebuilds the sheet with the no-argument constructor, the list is
 * restored from the JSON kept in the arguments and the context is taken in onAttach.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.gson.Gson
import com.talnenia.connect.admin.model.content.RespFetchLectureLogNew
import com.talnenia.connect.admin.views.content.adapter.VideoLectureLogAdapter
import com.talnenia.connect.utils.jsonArgument
import com.connect.talnenia.R.id as ViewIds

class LectureLogBottomFragment() : RoundedBottomSheetDialogFragment() {
    // The passed list is used as is; a recreated sheet reads the copy kept in arguments.
    private var passedLogList: MutableList<RespFetchLectureLogNew>? = null
    /**
     * Resolved once, on first access in onViewCreated. After that the same list object is used for
     * the life of this fragment instance.
     */
    private val logList: MutableList<RespFetchLectureLogNew> by lazy {
        passedLogList ?: jsonArgument<MutableList<RespFetchLectureLogNew>>("logList")
    }
    private lateinit var mContext: Context

    constructor(logList: MutableList<RespFetchLectureLogNew>,
                mContext: Context
                ) : this() {
        passedLogList = logList
        this.mContext = mContext
        // Gson serializes the list to a string at this moment. Changes made to the passed list
        // afterwards reach the adapter through passedLogList, but not this saved copy.
        arguments = bundleOf("logList" to Gson().toJson(logList))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context given to the constructor is kept. Only a sheet built without one takes the
        // context it is attached to.
        if (!::mContext.isInitialized) mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lecture_log_bottomsheet, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close button listener
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }


        // Configure the RecyclerView
        if(logList.isEmpty()){
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.rvLectureLog).visibility = View.GONE
        }else{
            // The adapter gets the same list object, so it binds whatever that list holds when
            // rows are drawn.
            requireView().findViewById<RecyclerView>(ViewIds.rvLectureLog).layoutManager = LinearLayoutManager(mContext)
            requireView().findViewById<RecyclerView>(ViewIds.rvLectureLog).adapter = VideoLectureLogAdapter(logList,mContext)
            requireView().findViewById<RecyclerView>(ViewIds.rvLectureLog).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility = View.GONE
        }
    }


}
