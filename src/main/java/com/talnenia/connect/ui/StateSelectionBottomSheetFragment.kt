/*
 * Shows a bottom sheet with a spinner of states under a "Select State" prompt. Save sends the
 * chosen state as the profile's extras through updateUserInfo, and the sheet closes only when the
 * server answers with success. A failed answer or a lost connection leaves the sheet open and
 * shows a toast. Any dismissal, by save or by the user, posts DismissEvent(1) on the default
 * EventBus, so subscribers hear of it either way.
 */
package com.talnenia.connect.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.profile.Extras
import com.talnenia.connect.model.profile.ReqUpdateProfile
import com.talnenia.connect.model.profile.RespUpdateProfile
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.events.DismissEvent
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks a student whose profile has no state for it, and saves it to the profile; the home screen shows it until then. */
class StateSelectionBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance() = StateSelectionBottomSheetFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottomsheet_state_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The prompt goes at index 0, ahead of the resource's states, so the real states start at
        // 1 and position 0 means nothing is chosen.
        val states = listOf("Select State") + resources.getStringArray(R.array.states)
        val spinner = view.findViewById<Spinner>(ViewIds.spState)
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, states)
        view.findViewById<Button>(ViewIds.btSaveState).setOnClickListener {
            // Position 0 is the prompt, so this shows a toast and makes no request.
            if (spinner.selectedItemPosition == 0) {
                Toast.makeText(requireContext(), "Please select your state", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            saveState(spinner.selectedItem.toString())
        }
    }

    private fun saveState(state: String) {
        val request = ReqUpdateProfile(extras = Extras(state = state))
        ApiUtils.getUserService().updateUserInfo("Bearer " + Prefs.getString("token", " "), request)
            .enqueue(object : Callback<RespUpdateProfile> {
                override fun onResponse(call: Call<RespUpdateProfile>, response: Response<RespUpdateProfile>) {
                    // The answer can arrive after the sheet is gone, and requireContext would then
                    // throw.
                    if (!isAdded) return
                    if (response.isSuccessful) dismiss()
                    else Toast.makeText(requireContext(), "Unable to save your state", Toast.LENGTH_SHORT).show()
                }

                override fun onFailure(call: Call<RespUpdateProfile>, t: Throwable) {
                    if (isAdded) Toast.makeText(requireContext(), "Your internet connection seems lost or weak.Please check.", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Runs on every dismissal, including the one after a successful save.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EventBus.getDefault().post(DismissEvent(1))
    }
}
