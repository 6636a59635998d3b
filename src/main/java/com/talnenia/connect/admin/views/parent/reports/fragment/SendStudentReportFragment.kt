/*
 * Shows a bottom sheet where an admin picks one of a student's parents, types remarks and sends a
 * quiz-attempt report to that parent. newInstance stores the attempt, quiz and student ids in the
 * arguments bundle, and onCreate reads them back. onViewCreated registers the LiveData observers,
 * asks the view model for the student's parents, and wires the close and send buttons. The parent
 * list fills a spinner whose selection sets selectedParentId, and the send button passes that id
 * with the remarks and stored ids. The view model's loader, response and error LiveData then
 * toggle the progress bar, show messages and dismiss the sheet.
 */
package com.talnenia.connect.admin.views.parent.reports.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SendStudentReportFragment : RoundedBottomSheetDialogFragment() {
    private val reportsViewModel: AdminReportsViewModel by viewModel()
    private val utils: Utils by inject()
    private var attemptId: String = ""
    private var quizId: String = ""
    private var studentId: String = ""
    /**
     * Set only by the spinner listener in setupSpinner and sent unchanged with the report, so it
     * stays empty until a parent is selected.
     */
    private var selectedParentId: String = ""

    companion object {
        private const val QUIZ_ID = "quiz_id"
        private const val STUDENT_ID = "student_id"
        private const val ATTEMPT_ID = "attempt_id"

        fun newInstance(
            attemptId: String,
            quizId: String,
            studentId: String
        ): SendStudentReportFragment {
            // The ids travel in the arguments bundle rather than constructor parameters because
            // the framework restores arguments when it recreates the fragment.
            return SendStudentReportFragment().apply {
                arguments = bundleOf(
                    ATTEMPT_ID to attemptId,
                    QUIZ_ID to quizId,
                    STUDENT_ID to studentId
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns both missing arguments and a missing key into an empty string, so these
        // fields are never null.
        attemptId = arguments?.getString(ATTEMPT_ID).orEmpty()
        quizId = arguments?.getString(QUIZ_ID).orEmpty()
        studentId = arguments?.getString(STUDENT_ID).orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_send_student_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before the fetch so parentList and parentListError are already
        // watched when the reply arrives.
        setupObservers()
        reportsViewModel.fetchParents(studentId)

        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose)
            .setOnClickListener {
                dismiss()
            }
        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSendReport)
            .setOnClickListener {
                val remarks =
                    requireView().findViewById<EditText>(com.connect.talnenia.R.id.etRemarks).text.toString()
                // Empty or whitespace-only remarks send nothing and put an inline error on the
                // remarks field instead.
                if (remarks.isNotBlank()) {
                    reportsViewModel.sendStudentReport(
                        attemptId = attemptId,
                        adminRemarks = remarks,
                        parentId = selectedParentId,
                        quizId = quizId,
                        studentId=studentId
                    )
                } else {
                    requireView().findViewById<EditText>(com.connect.talnenia.R.id.etRemarks).error =
                        "Enter remarks"
                }
            }
    }

    private fun setupObservers() {
        // On a reply, shows its message, or an empty one if the message is null, and closes the
        // sheet.
        reportsViewModel.sendReportResponse.observe(viewLifecycleOwner) {
            utils.showMessage(it.message.orEmpty())
            dismiss()
        }
        // While loading, the progress bar replaces the send button, so the button cannot be tapped
        // again until the loader turns false.
        reportsViewModel.sendReportLoader.observe(viewLifecycleOwner) {
            val pb = requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pbReport)
            pb.visibility = if (it) View.VISIBLE else View.GONE
            val btn = requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSendReport)
            btn.visibility = if (it) View.GONE else View.VISIBLE
        }
        reportsViewModel.sendReportError.observe(viewLifecycleOwner) { utils.showError(it) }
        // A null list becomes empty, which leaves the spinner with no items and selectedParentId
        // unchanged.
        reportsViewModel.parentList.observe(viewLifecycleOwner) { setupSpinner(it.orEmpty()) }
        reportsViewModel.parentListError.observe(viewLifecycleOwner) { utils.showError(it) }

    }

    private fun setupSpinner(list: List<RespFetchAllParentsOfStudent>) {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            list.map { it.parentName }
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<Spinner>(com.connect.talnenia.R.id.spParent)
        spinner.adapter = adapter
        // Android normally reports the first item as selected once a non-empty adapter is laid
        // out, so the first parent becomes the default choice.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Positions match list indices because the adapter's names come from list.map in
                // the same order; position 1 gives the second parent's id.
                selectedParentId = list[pos].parentId.orEmpty()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls the view model's disposeElements every time this fragment is destroyed.
        reportsViewModel.disposeElements()
    }
}
