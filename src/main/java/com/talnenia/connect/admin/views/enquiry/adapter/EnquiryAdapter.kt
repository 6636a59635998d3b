/*
 * Shows enquiries as item_enquiry rows in a RecyclerView. onBindViewHolder passes the item at each
 * position to EnquiryVH.bindData, which fills the name and enquiry text and wires two buttons. One
 * button opens EnquiryDetailsActivity with the whole enquiry as an extra. The other hands the
 * contact phone to EnquiryListActivity.enquiryListInterface.
 */
package com.talnenia.connect.admin.views.enquiry.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.enquiry.RespFetchEnquiry
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryDetailsActivity
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryListActivity

class EnquiryAdapter(
    private val enquiryList: List<RespFetchEnquiry>,
    private val context: Context
) :
    RecyclerView.Adapter<EnquiryAdapter.EnquiryVH>() {

    inner class EnquiryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(enquiry: RespFetchEnquiry) {
            itemView.apply {
                // The name comes from the nested details object; when details is null the text is
                // set to null, and the row shows an empty name.
                findViewById<TextView>(ViewIds.tvStudentName).text = enquiry.details?.name
                findViewById<TextView>(ViewIds.tvEnquiry).text = enquiry.enquiry
                findViewById<MaterialButton>(ViewIds.btnViewEnquiry).setOnClickListener {
                    val intent = Intent(context, EnquiryDetailsActivity::class.java)
                    // putExtra with an object needs RespFetchEnquiry to be Parcelable or
                    // Serializable, and "enquiry" is the key the receiving screen must use.
                    intent.putExtra("enquiry", enquiry)
                    context.startActivity(intent)
                }
                findViewById<MaterialButton>(ViewIds.btnSendMessage).setOnClickListener {
                    // The phone is null whenever details is null, and it is passed on to
                    // onOpenSendMessage as it is.
                    EnquiryListActivity.enquiryListInterface.onOpenSendMessage(enquiry.details?.phone)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnquiryVH {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_enquiry, parent, false)
        return EnquiryVH(view)
    }

    override fun onBindViewHolder(holder: EnquiryVH, position: Int) {
        holder.bindData(enquiryList[position])
    }

    override fun getItemCount() = enquiryList.size
}
