/*
 * Shows a bottom sheet for renaming the item identified by commonId. Once a non-blank name is
 * entered, it posts a LectureEditEvent with that id and name on the default EventBus and closes.
 * The id is kept in the fragment arguments, so a sheet rebuilt through the no-argument constructor
 * can still read it.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.utils.events.LectureEditEvent
import com.connect.talnenia.R.id as ViewIds
import org.greenrobot.eventbus.EventBus

class ContentEditFragment():RoundedBottomSheetDialogFragment() {
    /**
     * Read from the arguments on every access. The !! throws if the sheet was created without the
     * secondary constructor and no commonId was set.
     */
    private val commonId :String get() = requireArguments().getString("commonId")!!

    constructor(commonId :String) : this() {
        arguments = bundleOf("commonId" to commonId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_content, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Close button listener
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        // Save changes button listener
        requireView().findViewById<MaterialButton>(ViewIds.btnSaveChanges).setOnClickListener {
            val newName = requireView().findViewById<TextInputEditText>(ViewIds.etNewName).text.toString()

            // A name made only of spaces counts as blank. It shows the field error and keeps the
            // sheet open instead of posting.
            if (newName.isNotBlank()) {
                // Pass the commonId to the event handler along with the new name
                EventBus.getDefault().post(LectureEditEvent(commonId, newName))
                dismiss()
            } else {
                requireView().findViewById<TextInputEditText>(ViewIds.etNewName).error = "Enter new name"
            }
        }
    }
}
