/*
 * Shows a bottom sheet listing update notes and sends the user to the app's store listing.
 * newInstance stores the notes under "message", and onViewCreated reads them back, joins them into
 * one text block and wires the update button.
 */
package com.talnenia.connect.ui.appupdate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * This is a member function, so it is called on an existing instance. It returns a fresh
     * fragment whose arguments hold the list that onViewCreated requires.
     */
    fun newInstance(message: ArrayList<String>): BottomSheetFragment {
        val f = BottomSheetFragment()
        val args = Bundle()
        args.putStringArrayList("message", message)
        f.arguments = args
        return f
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_bottom_sheet_normal,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was built without arguments; a missing "message" key
        // just gives an empty text.
        val message = arguments!!.getStringArrayList("message")
        var msg = ""
        if (message != null) {
            for (i in message) {
                // Every item, including the last, is followed by the line separator, so ["A", "B"]
                // becomes "A\nB\n".
                msg = msg + i + System.getProperty("line.separator")
            }
        }
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.newFeatures).text = msg
        requireView().findViewById<Button>(com.connect.talnenia.R.id.updateApp).setOnClickListener {
            // Open the store app first, fall back to the web listing
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context!!.packageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // This is reached only when nothing handles the market scheme, and a failure here
                // is not caught.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + context!!.packageName
                        )
                    )
                )
            }
        }
    }
}
