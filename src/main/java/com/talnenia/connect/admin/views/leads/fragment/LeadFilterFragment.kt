/*
 * Bottom sheet with three chips for filtering leads by type. It checks the chips that match the
 * filter keys passed in. On Done it collects the keys of checked chips, sends them to
 * LeadsActivity.leadsActivityInterface.filterList and dismisses.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class LeadFilterFragment() : RoundedBottomSheetDialogFragment() {

    /**
     * Set only by the secondary constructor; after the framework recreates the fragment it is null
     * and the getter falls back to the arguments copy, where a missing list makes !! throw.
     */
    private var liveFilters: List<String>? = null
    private val selectedFilters: List<String>
        get() = liveFilters ?: requireArguments().getStringArrayList("selectedFilters")!!

    constructor(selectedFilters: List<String>) : this() {
        liveFilters = selectedFilters
        // Copied into an ArrayList so the bundle stores it as a string array list.
        arguments = bundleOf("selectedFilters" to ArrayList(selectedFilters))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_lead_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val filters = ArrayList<String>()

        // Keys other than the three known types are ignored and leave every chip unchecked.
        for (filter in selectedFilters) {
            when (filter) {
                "ClaimedLead" -> requireView().findViewById<Chip>(ViewIds.chipClaimed).isChecked =
                    true
                "PotentialLead" -> requireView().findViewById<Chip>(ViewIds.chipPotential).isChecked =
                    true
                "LostLead" -> requireView().findViewById<Chip>(ViewIds.chipLost).isChecked =
                    true
            }
        }

        requireView().findViewById<MaterialButton>(ViewIds.btnDone).setOnClickListener {
            if (requireView().findViewById<Chip>(ViewIds.chipClaimed).isChecked)
                filters.add("ClaimedLead")
            if (requireView().findViewById<Chip>(ViewIds.chipPotential).isChecked)
                filters.add("PotentialLead")
            if (requireView().findViewById<Chip>(ViewIds.chipLost).isChecked)
                filters.add("LostLead")
            // Keys always come out in the order Claimed, Potential, Lost, whatever the input
            // order; with no chip checked an empty list is sent.
            LeadsActivity.leadsActivityInterface.filterList(filters)
            dismiss()
        }
    }
}
