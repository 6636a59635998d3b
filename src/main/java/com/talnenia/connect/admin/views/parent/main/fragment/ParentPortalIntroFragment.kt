/*
 * Shows a bottom sheet that marks the parent portal introduction as launched for the stored
 * organization, then opens AdminParentIntroductionActivity. Tapping Get started sends an update
 * map through ParentDashboardViewModel. Only a response on updateOrgResponse stores the local
 * launch flag, starts the activity and closes the sheet. An error leaves the sheet open and shows
 * the error, so the button can be tapped again.
 */
package com.talnenia.connect.admin.views.parent.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentIntroductionActivity
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentPortalIntroFragment : RoundedBottomSheetDialogFragment() {
    private val dashboardViewModel by viewModel<ParentDashboardViewModel>()
    private val utils by inject<Utils>()

    companion object {
        fun newInstance(): ParentPortalIntroFragment = ParentPortalIntroFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_portal_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(ViewIds.btnGetStarted).setOnClickListener {
            // The map holds a boolean and a string, hence the value type Any.
            val data = HashMap<String, Any>()
            data["parent.introLaunchStatus"] = true
            // orgId falls back to an empty string when no organization is saved in preferences.
            data["orgId"] = Prefs.getString("my_organization", "")
            dashboardViewModel.updateOrgDetails(data)
        }

        dashboardViewModel.updateOrgResponse.observe(viewLifecycleOwner) {
            // The local flag is written only after the update succeeds, so a failed request leaves
            // it unset.
            Prefs.putBoolean("parent_intro_launch_status", true)

            val intent = Intent(activity, AdminParentIntroductionActivity::class.java)
            // The activity is started before dismiss, while the fragment is still attached and its
            // activity is available for building the intent.
            startActivity(intent)
            dismiss()
        }

        dashboardViewModel.updateOrgError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }

    }

}
