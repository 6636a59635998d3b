/*
 * Lists users with a coloured initial avatar, name and phone, plus a nested device list that can
 * be shown or hidden. Each row builds its own device adapter. That adapter's deactivate click is
 * turned into mListener.click(userPosition, devicePosition). Expanded state lives on each model's
 * isExpanded field, so it survives recycling. Tapping the toggle flips it and calls
 * notifyItemChanged, and the rebind then sets visibility and icon.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as Id
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.devicelock.model.RespAllDevices
import com.talnenia.connect.utils.TextUtils

class DeviceUsersAdapter(
    val context: Context,
    val list: List<RespAllDevices>,
    val mListener: DualEventListeners
) : RecyclerView.Adapter<DeviceUsersAdapter.VieHolder>() {
    var expanded = false

    /**
     * Indexed together with letterColors by position % 4, so row 5 gets index 1: a blue circle
     * with #1C3385 text.
     */
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )

    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvDevices = itemView.findViewById<RecyclerView>(Id.rvDevices)
        val imgExpand = itemView.findViewById<ImageView>(Id.imgExpand)
        val tvUserName = itemView.findViewById<TextView>(Id.tvUserName)
        val tvPhone = itemView.findViewById<TextView>(Id.tvPhone)
        val tvStudentLetter = itemView.findViewById<TextView>(Id.tvStudentLetter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceUsersAdapter.VieHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.active_devices_adpater,parent,false)
        return DeviceUsersAdapter.VieHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceUsersAdapter.VieHolder, position: Int) {

        // A new layout manager and a new nested adapter are made on every bind, so the device rows
        // always match this user's response list.
        holder.rvDevices.layoutManager = LinearLayoutManager(context)
        holder.rvDevices.adapter = DeviceDetailsAdpater(context,list[position].response,
            object : EventListeners {
                override fun click(pos: Int) {
                    // Pairs the outer user position with the inner device position, e.g. user 2,
                    // device 0 gives click(2, 0).
                    mListener.click(position,pos)
                }
            })

        holder.tvUserName.text = list[position].name
        holder.tvPhone.text = list[position].phone

        holder.tvStudentLetter.setTextColor(Color.parseColor(letterColors[position % 4]))
        holder.tvStudentLetter.background =
            context.resources.getDrawable(bgColors[position % 4])

        // A null name becomes an empty string before TextUtils.getInitials is called.
        holder.tvStudentLetter.text = TextUtils.getInitials(list[position].name ?: "")

        // isExpanded must be non-null here, because !! throws otherwise; true shows the devices
        // with the collapse icon.
        if (list[position].isExpanded!!){
            holder.rvDevices.visibility = View.VISIBLE
            holder.imgExpand.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_device_collapse))
        }else {
            holder.rvDevices.visibility = View.GONE
            holder.imgExpand.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_device_expand))
        }

        // Flips isExpanded and rebinds the row. The icon set inside this handler is replaced by
        // the one the rebind chooses from the new state.
        holder.imgExpand.setOnClickListener {
            if (list[position].isExpanded!!){
                holder.imgExpand.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_device_collapse))
                list[position].isExpanded = false
                notifyItemChanged(position)
            }else{
                holder.imgExpand.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_device_expand))
                list[position].isExpanded = true
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
