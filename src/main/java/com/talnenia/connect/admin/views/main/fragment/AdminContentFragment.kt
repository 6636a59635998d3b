/*
 * Inflates the content tab and wires its two cards, each of which starts one library activity with
 * no extras.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.views.content.activity.AdminContentActivity
import com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity
import com.connect.talnenia.R.id as ViewIds

/** The admin home's content tab: the way into the document library and the video library. */
class AdminContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_admin_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are set in onViewCreated, so they attach to the freshly inflated view
        // every time the view is recreated.
        view.findViewById<MaterialCardView>(ViewIds.cdDocumentLibrary).setOnClickListener {
            startActivity(Intent(requireContext(), AdminContentActivity::class.java))
        }
        // The video library card is started the same way, with a plain intent and no extras.
        view.findViewById<MaterialCardView>(ViewIds.cdVideoLibrary).setOnClickListener {
            startActivity(Intent(requireContext(), AdminVideoContentActivity::class.java))
        }
    }
}
