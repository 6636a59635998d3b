/*
 * Shows one RecyclerView row per RespTemplateNotifications item using the
 * item_notification_details layout. onCreateViewHolder inflates the row, and onBindViewHolder
 * hands the item and its index to TemplateVH.bindData. bindData fills the banner, title and text,
 * and wires the edit and delete buttons to eventListeners.click with the index and an action code.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.talnenia.connect.admin.model.notification.RespTemplateNotifications
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.ViewUtils
import kotlinx.android.synthetic.main.item_notification_details.view.*

class TemplateNotificationAdapter(
    private val list: List<RespTemplateNotifications>,
    private val mContext: Context,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<TemplateNotificationAdapter.TemplateVH>() {

    inner class TemplateVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This runs on every bind, so each visibility call and listener is set again. A recycled
         * row therefore gets its banner hidden when the new item's imageBanner is null or blank,
         * rather than keeping the previous item's image.
         */
        fun bindData(template: RespTemplateNotifications, pos: Int) {
            with(itemView) {
                if (template.notificationObject?.imageBanner.isNullOrBlank()) {
                    ViewUtils.hide(ivBanner)
                }
                else {
                    ViewUtils.show(ivBanner)
                    Glide.with(mContext).load(template.notificationObject?.imageBanner).into(ivBanner)
                }
                tvTitle.text = template.notificationObject?.title
                tvDesc.text = template.notificationObject?.text
                ViewUtils.hide(llScheduled)
                ViewUtils.show(llTemplate)
                // The listeners capture pos from this bind. Edit reports code 1 and delete reports
                // code 2, and the receiver can tell the two buttons apart only by that number.
                btnEditTemplate.setOnClickListener {
                    eventListeners.click(pos, 1)
                }
                btnDeleteTemplate.setOnClickListener {
                    eventListeners.click(pos, 2)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateVH {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_notification_details, parent, false)
        return TemplateVH(view)
    }

    override fun onBindViewHolder(holder: TemplateVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
