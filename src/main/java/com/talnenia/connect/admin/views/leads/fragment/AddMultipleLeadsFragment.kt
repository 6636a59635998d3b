/*
 * Bottom sheet for giving one lead type to a batch of contacts picked elsewhere. It holds only the
 * contact count, kept in its arguments, which it uses to label the sheet. The contacts themselves
 * stay outside this class. Add maps the chosen label to a type key, calls addManyLeads with that
 * key and dismisses.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddMultipleLeadsFragment() : RoundedBottomSheetDialogFragment() {

    /**
     * The count goes into the arguments bundle, not a field, so the framework can rebuild the
     * fragment through the no-argument constructor and keep it.
     */
    constructor(leadCount: Int) : this() {
        arguments = bundleOf("leadCount" to leadCount)
    }

    /**
     * Read anew on each access; requireArguments throws if no arguments were set, and getInt gives
     * 0 when the key is absent.
     */
    private val leadCount: Int get() = requireArguments().getInt("leadCount")
    private val leadTypes = arrayOf(
        "Potential Lead",
        "Claimed Lead",
        "Lost Lead"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_multiple_leads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val typeAdapter =
            context?.let { ArrayAdapter(it, R.layout.dropdown_menu_popup_item, leadTypes) }

        requireView().findViewById<AutoCompleteTextView>(ViewIds.actv)
            .setAdapter(typeAdapter)
        requireView().findViewById<AutoCompleteTextView>(ViewIds.actv)
            .setText(leadTypes[0], false)

        // E.g. a count of 3 shows "Selected 3 contacts".
        requireView().findViewById<TextView>(ViewIds.tvSelectedContacts).text =
            "Selected $leadCount contacts"


        // Back and close both just dismiss, since this sheet has no earlier page.
        requireView().findViewById<ImageView>(ViewIds.btnBack).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnAddLead).setOnClickListener {
            val type = requireView().findViewById<AutoCompleteTextView>(ViewIds.actv).text.toString()

            // Only the type is checked here; the batch to add is not held in this class.
            if (type.isBlank()) {
                requireView().findViewById<AutoCompleteTextView>(ViewIds.actv).error =
                    "Select Lead Type"
            } else {
                // Same label-to-key mapping as the single-lead form, with PotentialLead as the
                // fallback for unmatched text.
                val leadType = when (type) {
                    leadTypes[0] -> {
                        "PotentialLead"
                    }
                    leadTypes[1] -> {
                        "ClaimedLead"
                    }
                    leadTypes[2] -> {
                        "LostLead"
                    }
                    else -> "PotentialLead"
                }
                LeadsActivity.leadsActivityInterface.addManyLeads(leadType)
                dismiss()
            }
        }
    }
}
