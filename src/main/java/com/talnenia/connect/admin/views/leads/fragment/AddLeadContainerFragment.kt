/*
 * Bottom sheet that hosts one child page at a time in flBottomContainer, starting with
 * AddNewLeadFragment. In onViewCreated it publishes a static controller that child pages call to
 * switch to AddLeadFragment, go back to the first page, or dismiss the sheet. Because the
 * controller is assigned in onViewCreated, children may only call it after the sheet's view
 * exists.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment

class AddLeadContainerFragment : RoundedBottomSheetDialogFragment() {

    interface IFragmentController {
        fun addLead()
        fun back()
        fun close()
    }

    companion object {
        /**
         * Shared by every child page; lateinit, so reading it before any sheet has set it throws.
         * Each new sheet overwrites it.
         */
        lateinit var iFragmentController: IFragmentController
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_lead_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This same instance is reused by back(), so returning shows the original first page and
        // does not create a new one.
        val s = AddNewLeadFragment()
        childFragmentManager
            .beginTransaction()
            .replace(R.id.flBottomContainer, s)
            .commitAllowingStateLoss()

        // The object captures this sheet's childFragmentManager and dismiss, so calls always act
        // on the sheet that last set the controller.
        iFragmentController = object : IFragmentController {
            override fun back() {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.flBottomContainer, s)
                    .commitAllowingStateLoss()
            }

            override fun close() {
                dismiss()
            }

            override fun addLead() {
                val f = AddLeadFragment()
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.flBottomContainer, f)
                    .commitAllowingStateLoss()
            }
        }
    }
}
