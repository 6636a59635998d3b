/*
 * Lists a student's parents in a bottom sheet so the admin can start a new message thread with one
 * of them or go to add a parent. Each time the sheet resumes, AdminReportsViewModel.fetchParents
 * runs for the student id. Its parentList emission rebuilds the RecyclerView, and its error stream
 * shows an error. Choosing a parent opens ParentMessageThreadActivity for that parent. The add
 * button opens AddParentManuallyActivity, and both actions dismiss the sheet.
 */
package com.talnenia.connect.admin.views.parent.messages.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.bulkupload.activity.AddParentManuallyActivity
import com.talnenia.connect.admin.views.parent.messages.activity.ParentMessageThreadActivity
import com.talnenia.connect.admin.views.parent.messages.adapter.ParentFetchAdapter
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SelectParentMessageFragment : RoundedBottomSheetDialogFragment() {

    private val reportsViewModel : AdminReportsViewModel by viewModel()
    private val utils: Utils by inject()

    /**
     * Read from the arguments in onCreate, defaulting to empty strings; the id is the fetch key,
     * and both values are forwarded when adding a parent.
     */
    private var studentId = ""
    private var studentName = ""

    companion object {
        private const val STUDENT_ID = "student_id"
        private const val STUDENT_NAME = "student_name"
        fun newInstance(studentId: String, studentName: String) = SelectParentMessageFragment().apply {
            arguments = bundleOf(
                STUDENT_ID to studentId,
                STUDENT_NAME to studentName
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studentId = arguments?.getString(STUDENT_ID) ?: ""
        studentName = arguments?.getString(STUDENT_NAME) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_parent_message, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers()
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnAddParent).setOnClickListener {
            val intent = Intent(context, AddParentManuallyActivity::class.java)
            // The extras reuse the argument key strings, so the receiving activity reads the same
            // "student_id" and "student_name" keys.
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(STUDENT_NAME, studentName)
            startActivity(intent)
            dismiss()
        }

    }

    private fun setupObservers() {

        // A null list is treated as empty, so the no-parents view shows instead of a blank screen.
        reportsViewModel.parentList.observe(viewLifecycleOwner) {
            setupRV(it ?: emptyList())
        }

        reportsViewModel.parentListError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }

    private fun setupRV(
        parentList: List<RespFetchAllParentsOfStudent>
    ) {

        // The empty-state layout shows only when there are no parents, and a new adapter replaces
        // the old one on every emission instead of updating it.
        requireView().findViewById<LinearLayout>(ViewIds.llNoParentContainer).visibility = if (parentList.isEmpty()) View.VISIBLE else View .GONE

        val parentRV = requireView().findViewById<RecyclerView>(ViewIds.rvParents)
        parentRV.adapter = ParentFetchAdapter(
            parentList, object : EventListeners {
                // pos indexes the same list the adapter was built from; the thread activity gets
                // that parent's id and name and is flagged as a new conversation.
                override fun click(pos: Int) {
                    val intent = Intent(context, ParentMessageThreadActivity::class.java)
                    intent.putExtra("receiver_id", parentList[pos].parentId)
                    intent.putExtra("receiver_name", parentList[pos].parentName)
                    intent.putExtra("is_new_conversation", true)
                    startActivity(intent)
                    dismiss()
                }
            }
        )
    }


    /**
     * Fetching here instead of in onCreate means the list is requested again every time the sheet
     * resumes, not only the first time.
     */
    override fun onResume() {
        super.onResume()
        reportsViewModel.fetchParents(studentId)
    }
}
