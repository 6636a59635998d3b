/*
 * Shows a rounded bottom sheet that asks the user to confirm a delete. A newInstance factory
 * stores the id, the request code and optional flags in the arguments, and onCreate copies them
 * into fields with blank or -1 defaults. The delete button posts a DeleteConfirmationEvent to the
 * default EventBus and closes the sheet, but only when the request code and the values it needs
 * line up. Cancel closes the sheet without posting anything.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.utils.events.DeleteConfirmationEvent
import kotlinx.android.synthetic.main.fragment_admin_delete_confirmation.*

import org.greenrobot.eventbus.EventBus

class DeleteConfirmationFragment : RoundedBottomSheetDialogFragment() {
    private var _id: String = ""
    private var _requestCode: Int = -1

    private var stringFlag: String = ""
    private var intFlag: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty id and a request code of -1. Since -1 matches
        // neither branch below, the delete button then does nothing.
        _id = arguments?.getString("_id", "") ?: ""
        _requestCode = arguments?.getInt("request_code", -1) ?: -1
        stringFlag = arguments?.getString(STRING_FLAG, "") ?: ""
        intFlag = arguments?.getInt(INT_FLAG, -1) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_admin_delete_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnDelete.setOnClickListener {
            // Code 1001 needs both a non-blank id and a non-blank string flag, while 1003 needs
            // only the id. For any other code, or when a required value is blank, the tap is
            // ignored and the sheet stays open.
            when (_requestCode) {
                1001 -> {
                    if (_id.isNotBlank() && stringFlag.isNotBlank()) {
                        EventBus.getDefault().post(DeleteConfirmationEvent(_id, _requestCode, stringFlag))
                        dismiss()
                    }
                }
                1003 -> {
                    if (_id.isNotBlank()) {
                        EventBus.getDefault().post(DeleteConfirmationEvent(_id, _requestCode))
                        dismiss()
                    }
                }
                else -> Unit
            }
        }
        btnCancel.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val INT_FLAG = "int_flag"
        const val STRING_FLAG = "string_flag"

        fun newInstance(id: String, requestCode: Int): DeleteConfirmationFragment {
            return DeleteConfirmationFragment().apply {
                arguments = bundleOf("_id" to id, "request_code" to requestCode)
            }
        }

        fun newInstance(id: String, requestCode: Int, stringExtra: String): DeleteConfirmationFragment {
            return DeleteConfirmationFragment().apply {
                // The keys written here are the literals "string_flag" and "int_flag". They must
                // stay equal to STRING_FLAG and INT_FLAG, which are the keys onCreate reads back.
                arguments = bundleOf("_id" to id, "request_code" to requestCode, "string_flag" to stringExtra)
            }
        }

        fun newInstance(id: String, requestCode: Int, stringFlag: String, intFlag: Int): DeleteConfirmationFragment {
            return DeleteConfirmationFragment().apply {
                arguments = bundleOf("_id" to id, "request_code" to requestCode, "string_flag" to stringFlag, "int_flag" to intFlag)
            }
        }
    }
}
