/*
 * Shows the user's profile. onViewCreated asks the injected ProfileViewModel to load the profile,
 * then observes its LiveData to fill in name, phone, email and avatar. The observer is tied to the
 * view lifecycle. disposeElements runs only when the fragment itself is destroyed, not each time
 * its view is torn down. A button opens the change-password screen.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnChangePassword
import com.connect.talnenia.R.id.imgProfile
import com.connect.talnenia.R.id.tvEmail
import com.connect.talnenia.R.id.tvName
import com.connect.talnenia.R.id.tvPhone
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import org.koin.android.ext.android.inject

class PersonalInfoFragment : Fragment() {

    /**
     * One Koin-injected instance is used to load, observe and dispose.
     */
    private val profileViewModel : ProfileViewModel by inject()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileViewModel.getUserProfile()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView inside the observer only runs while a view exists.
        profileViewModel.profileData().observe(viewLifecycleOwner, { profileData ->
            requireView().findViewById<TextView>(tvName).text = profileData.name
            requireView().findViewById<TextView>(tvPhone).text = profileData.phone
            // A null email shows as empty text, while name and phone are assigned as they arrive.
            requireView().findViewById<TextView>(tvEmail).text = profileData.extras.email ?: ""
            // A null or blank avatar falls back to a fixed default image, so the image view always
            // gets a load request.
            if (profileData.extras.avatar != null && profileData.extras.avatar!!.isNotBlank()) {
                Picasso.get()
                    .load(profileData.extras.avatar)
                    .into(requireView().findViewById<CircularImageView>(imgProfile))
            } else {
                Picasso.get()
                    .load("https://assets.example/default-avatar.png")
                    .into(requireView().findViewById<CircularImageView>(imgProfile))
            }
        })
        requireView().findViewById<MaterialButton>(btnChangePassword).setOnClickListener {
            startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called in onDestroy rather than onDestroyView, so it runs once per fragment instance,
        // not once per view recreation.
        profileViewModel.disposeElements()
    }
}
