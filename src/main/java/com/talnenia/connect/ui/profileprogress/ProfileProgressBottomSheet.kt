/*
 * Shows a completion bar and the missing profile details, recomputed each time the injected view
 * model publishes a profile. onViewCreated sets up the observer first and then requests the
 * profile. The profile's name and six extras are copied into a fresh Extras, which the view model
 * checks for blanks.
 */
package com.talnenia.connect.ui.profileprogress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talnenia.connect.model.profile.Extras
import org.koin.android.ext.android.inject

/** How complete the user's profile is, and which details are still missing. */
class ProfileProgressBottomSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * Puts type in the arguments bundle under "type", so it is kept when the fragment is
         * recreated.
         */
        fun newInstance(type: Int) = ProfileProgressBottomSheet().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }

    /**
     * Koin's inject resolves the view model lazily, on first use.
     */
    private val viewModel: ProfileProgressViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_profile_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to viewLifecycleOwner, so updates stop when this sheet's view is destroyed.
        viewModel.profileLiveData.observe(viewLifecycleOwner) { profile ->
            val extras = Extras(name = profile.name, address = profile.extras.address, avatar = profile.extras.avatar,
                city = profile.extras.city, fathersName = profile.extras.fathersName, state = profile.extras.state, email = profile.extras.email)
            val pending = viewModel.getPendingItems(extras)
            // Seven fields in all, as an integer percent. For example, 2 missing gives (7 - 2) *
            // 100 / 7 = 500 / 7 = 71.
            view.findViewById<ProgressBar>(ViewIds.pbProfileProgress).progress = (7 - pending.size) * 100 / 7
            view.findViewById<TextView>(ViewIds.tvProfilePending).text =
                if (pending.isEmpty()) "Your profile is complete" else "Still missing: " + pending.joinToString(", ")
        }
        // Called after observe, so the observer is in place before the request starts.
        viewModel.fetchProfile()
    }
}
