/*
 * Lists one user's devices, showing the type, the name and an icon picked from the type. Tapping
 * deactivate passes the row's position to the given listener, which decides what to do with it.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as Id
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.devicelock.model.ResponseItem

class DeviceDetailsAdpater(
    val context: Context,
    val list: List<ResponseItem>?,
    val listener: EventListeners
) : RecyclerView.Adapter<DeviceDetailsAdpater.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDevice = itemView.findViewById<TextView>(Id.tvDevice)
        val tvDeviceName = itemView.findViewById<TextView>(Id.tvDeviceName)
        val imgDevice = itemView.findViewById<ImageView>(Id.imgDevice)
        val tvDeactivate = itemView.findViewById<TextView>(Id.tvDeactivate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceDetailsAdpater.VieHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.device_details_adapter,parent,false)
        return DeviceDetailsAdpater.VieHolder(view)
    }

    override fun onBindViewHolder(holder: DeviceDetailsAdpater.VieHolder, position: Int) {
        holder.tvDevice.text = list!![position].deviceType
        holder.tvDeviceName.text = list[position].deviceName
        // The match is exact and case-sensitive, so only "Web" gets the laptop icon; "web", null
        // or any other type gets the smartphone icon.
        if (list[position].deviceType == "Web") {
            holder.imgDevice.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_laptop))
        }else
            holder.imgDevice.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_smartphone))

        holder.tvDeactivate.setOnClickListener {
            // Sends the position captured when this row was bound, not a position looked up at
            // click time.
            listener.click(position)
        }
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

}
