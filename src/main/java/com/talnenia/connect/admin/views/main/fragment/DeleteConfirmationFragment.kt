/*
 * Bottom sheet confirming a delete, where an integer flag kept in the arguments chooses what the
 * delete means. Cancel always posts AdminDeleteEvent(false) on the default EventBus. Delete posts
 * AdminDeleteEvent(true) for flags 1 and 4 and QuizDeleteEvent(true) for flag 2. For flag 3 it
 * calls onDeleteStudent on the static interface in BatchStudentProfileActivity.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnCancel
import com.connect.talnenia.R.id.btnDelete
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import com.talnenia.connect.utils.events.AdminDeleteEvent
import com.talnenia.connect.utils.events.QuizDeleteEvent
import org.greenrobot.eventbus.EventBus

class DeleteConfirmationFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Read from the arguments on every access rather than cached, so it still holds after the
     * system recreates the fragment through the no-argument constructor; requireArguments throws
     * if no arguments were set.
     */
    val flag: Int get() = requireArguments().getInt("flag")
    /**
     * Puts the flag into arguments so that it survives recreation.
     */
    constructor(flag : Int) : this() { arguments = bundleOf("flag" to flag) }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_admin_delete_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(btnCancel).setOnClickListener {
            EventBus.getDefault().post(AdminDeleteEvent(false))
            dismiss()
        }

        // Unknown flags leave the dialog open
        requireView().findViewById<MaterialButton>(btnDelete).setOnClickListener {
            when(flag){
                1 -> {
                    EventBus.getDefault().post(AdminDeleteEvent(true))
                    dismiss()
                }
                2 -> {
                    EventBus.getDefault().post(QuizDeleteEvent(true))
                    dismiss()
                }
                3 -> {
                    // Flag 3 calls the activity's static interface directly instead of posting an
                    // event, so that field must hold a listener when delete is tapped.
                    BatchStudentProfileActivity.studentProfileInterface.onDeleteStudent()
                    dismiss()
                }
                4 -> {
                    // Flag 4 posts the same event as flag 1, so listeners cannot tell the two
                    // apart.
                    EventBus.getDefault().post(AdminDeleteEvent(true))
                    dismiss()
                }
            }
        }
    }

}
