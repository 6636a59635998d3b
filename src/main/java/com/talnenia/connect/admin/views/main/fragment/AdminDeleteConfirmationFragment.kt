/*
 * Bottom sheet that asks the admin to confirm deleting one batch. The batch id is kept in the
 * fragment arguments and read when Delete is tapped. A tap sends the delete through
 * BatchViewModel, then observes its response and error LiveData. A non-null response shows a
 * toast, closes the sheet and notifies BatchManageActivity's listener. A sheet restored from saved
 * state dismisses itself in onCreate.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.batch.ReqDeleteBatch
import com.talnenia.connect.admin.views.batch.activity.BatchManageActivity
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class AdminDeleteConfirmationFragment() :
    RoundedBottomSheetDialogFragment() {

    /**
     * Read from arguments on each access; throws if the sheet was created without a batchID
     * argument.
     */
    private val batchID: String get() = requireArguments().getString("batchID")!!

    constructor(
        batchID: String,
        context: Context
    ) : this() {
        // Stored in arguments rather than a field, so the value survives when the system recreates
        // the fragment through the no-argument constructor.
        arguments = bundleOf("batchID" to batchID)
    }

    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Delete reports to the listener the screen sets when it opens the sheet; a sheet the
        // system recreated would report to the old screen, so it closes itself.
        if (savedInstanceState != null) dismiss()
    }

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
        view.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnCancel)
            .setOnClickListener {
                dismiss()
            }

        view.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnDelete)
            .setOnClickListener {
                // The request takes a list, here holding only this sheet's batch id.
                val batch = ReqDeleteBatch(
                    listOf(
                        batchID
                    )
                )
                batchViewModel.deleteBatch(batch)
                // These observers use the fragment, not its view, as owner, so they live until
                // onDestroy; clearing them first keeps repeated taps from stacking duplicate
                // toasts and listener calls.
                batchViewModel.deleteBatchResponse.removeObservers(this)
                batchViewModel.batchError().removeObservers(this)

                //view model call
                batchViewModel.deleteBatchResponse.observe(this) { response ->
                    response?.let {
                        // Only a non-null response reaches here; the sheet then closes and reports
                        // to BatchManageActivity's listener.
                        Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT)
                            .show()
                        this.dismiss()
                        BatchManageActivity.eventListenerInterface.click(0)
                    }
                }

                batchViewModel.batchError().observe(this) { error ->
                    utils.showError(error)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
    }
}
