/*
 * A bottom sheet that shows one complaint, fills in its first existing reply and sends an edited
 * reply through ComplaintViewModel. The complaint travels as JSON in the fragment arguments and is
 * decoded lazily on first use, so the no-argument constructor used when the fragment is recreated
 * still finds it. Success, error and the close button each post RefreshComplain so that a
 * subscribed list can fetch again. Only success and close dismiss the sheet, and an error leaves
 * it open for another try.
 */
package com.talnenia.connect.admin.views.complaints.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.talnenia.connect.admin.model.complaint.RespOrgComplaints
import com.talnenia.connect.admin.views.complaints.viewmodel.ComplaintViewModel
import com.talnenia.connect.utils.events.RefreshComplain
import com.talnenia.connect.utils.jsonArgument
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class ComplaintDetailDialog() : BottomSheetDialogFragment() {

    /**
     * Set by the secondary constructor, or by onAttach when the fragment was recreated without it.
     * It is read only to show toasts.
     */
    lateinit var ctx: Context
    val respOrgComplaints: RespOrgComplaints by lazy {
        jsonArgument<RespOrgComplaints>("respOrgComplaints")
    }

    constructor(
        ctx: Context,
        respOrgComplaints: RespOrgComplaints

    ) : this() {
        this.ctx = ctx
        // Kept in arguments rather than in a field so that it survives the fragment being
        // recreated.
        arguments = bundleOf("respOrgComplaints" to Gson().toJson(respOrgComplaints))
    }

    private val complaintViewModel: ComplaintViewModel by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a context passed to the constructor and otherwise takes the one being attached.
        if (!::ctx.isInitialized) ctx = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.complaint_detail_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<TextView>(ViewIds.tvStudentQuery).text = respOrgComplaints.body

        if (respOrgComplaints.anonymous!!) {
            this.view!!.findViewById<TextView>(ViewIds.tvStudName).text =
                "Anonymous Student wrote:"
        } else {
            this.view!!.findViewById<TextView>(ViewIds.tvStudName).text =
                "${respOrgComplaints.name} wrote"
        }

        // replies must be non-null, and when it has entries the first reply's body is shown as
        // editable text.
        if (!respOrgComplaints.replies!!.isEmpty()) {
            this.view!!.findViewById<EditText>(ViewIds.etReply).setText(respOrgComplaints.replies!![0]!!.body.toString())
        }
        this.view!!.findViewById<TextView>(ViewIds.tvReplyHeader).text = "Your reply"

        this.view!!.findViewById<TextView>(ViewIds.tvReply).setOnClickListener {
            val reply = this.view!!.findViewById<EditText>(ViewIds.etReply).text.toString()
            // Sends whatever the field holds, even an empty string, and id must be non-null.
            complaintViewModel.replyToComplain(reply, respOrgComplaints.id!!)

        }



        // These observers are tied to the fragment's lifecycle and are added each time the view is
        // created.
        complaintViewModel.complaintReplySuccess().observe(this) {
            EventBus.getDefault().post(RefreshComplain())
            Toast.makeText(ctx, it.messages, Toast.LENGTH_SHORT).show()
            dialog!!.dismiss()
        }

        complaintViewModel.complaintError().observe(this) {
            EventBus.getDefault().post(RefreshComplain())
            Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
        }

        this.view!!.findViewById<ImageView>(ViewIds.imgClose).setOnClickListener {
            EventBus.getDefault().post(RefreshComplain())
            dialog!!.dismiss()

        }
    }
}
