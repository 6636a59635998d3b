/*
 * First page of the add-lead sheet, offering three actions. Close dismisses the sheet. Add a lead
 * switches the container to the single-lead form through AddLeadContainerFragment's controller.
 * Add multiple leads asks the activity to open its contact picker and then closes the sheet.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddNewLeadFragment:Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_new_lead, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All navigation goes through the container's static controller, so this page only works
        // inside AddLeadContainerFragment after its view is created.
        requireView().findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.close()
        }
        requireView().findViewById<LinearLayout>(ViewIds.llAddLead).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.addLead()
        }
        requireView().findViewById<LinearLayout>(ViewIds.llAddMultipleLeads).setOnClickListener {
            // The picker is requested before the sheet is dismissed, so the activity starts it
            // while this page is still attached.
            LeadsActivity.leadsActivityInterface.openContactPicker()
            AddLeadContainerFragment.iFragmentController.close()
        }
    }
}
