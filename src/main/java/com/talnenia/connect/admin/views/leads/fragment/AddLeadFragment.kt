/*
 * Form page for entering one lead inside AddLeadContainerFragment. The type dropdown offers three
 * display labels and starts on the first. Add checks that name, contact and type are not blank. It
 * then maps the chosen label to a type key, passes the values to
 * LeadsActivity.leadsActivityInterface.addSingleLead and closes the sheet. Back and close go
 * through the container's shared controller.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddLeadFragment : Fragment() {
    /**
     * Display labels; their order matters because the mapping below compares by index.
     */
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
        return inflater.inflate(R.layout.fragment_add_a_lead, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the fragment has no context the adapter is null and the dropdown gets no items.
        val typeAdapter =
            context?.let { ArrayAdapter(it, R.layout.dropdown_menu_popup_item, leadTypes) }

        requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType)
            .setAdapter(typeAdapter)
        // Passing false sets the default label without filtering or popping up the suggestion
        // list.
        requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType)
            .setText(leadTypes[0], false)


        requireView().findViewById<ImageView>(ViewIds.btnBack).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.back()
        }

        requireView().findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.close()
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnAddLead).setOnClickListener {
            val name = requireView().findViewById<TextInputEditText>(ViewIds.etName).text.toString()
            val contact = requireView().findViewById<TextInputEditText>(ViewIds.etPhone).text.toString()
            val type = requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType).text.toString()

            // Every blank field gets its own error at once, e.g. a blank name with phone "123"
            // marks only the name field, and nothing is saved.
            if (name.isBlank() || contact.isBlank() || type.isBlank()) {
                if (name.isBlank())
                    requireView().findViewById<TextInputEditText>(ViewIds.etName).error =
                        "Enter Name"
                if (contact.isBlank())
                    requireView().findViewById<TextInputEditText>(ViewIds.etPhone).error =
                        "Enter Contact Number"
                if (type.isBlank())
                    requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType).error =
                        "Select Lead Type"
            } else {
                // The labels turn into the keys LeadsAdapter recognises; text matching no label
                // falls back to PotentialLead.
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
                // The lead is handed to the activity before the sheet closes, so the activity's
                // interface must already be set.
                LeadsActivity.leadsActivityInterface.addSingleLead(name, contact, leadType)
                AddLeadContainerFragment.iFragmentController.close()
            }
        }
    }
}
