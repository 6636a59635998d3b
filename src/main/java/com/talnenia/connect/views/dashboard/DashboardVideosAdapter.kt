/*
 * Shows video folders as rows with a name, a file count and an optional thumbnail, and opens
 * VideoListActivity for the tapped folder. Each row's label, image and click target are set in
 * onBindViewHolder from the RespAllVideos at that position.
 */
package com.talnenia.connect.views.dashboard

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.dashboard.RespAllVideos
import com.talnenia.connect.views.content.videolib.activity.VideoListActivity

class DashboardVideosAdapter(
    val context: Context,
    val list: List<RespAllVideos>
) : RecyclerView.Adapter<DashboardVideosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.videofolder_adapter_layout, parent, false)
        return ViewHolder(v)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // For example, name "Physics" with files 12 gives "Physics (12)".
        holder.tvClass.text = list[position].name + " "+"(" + list[position].files + ")"

        // A null or blank URL starts no Picasso load, so the ImageView is left as it is.
        if(list[position].thumbnailUrl != null && !list[position].thumbnailUrl!!.isBlank()) {
            Picasso.get().load(list[position].thumbnailUrl).into(holder.ivThumbnail)
        }
        // The whole row container is the tap target. Each tap builds a new Intent carrying the
        // folder's id and name as the extras "cid" and "cName".
        holder.rlClass.setOnClickListener {
            val intent = Intent(context, VideoListActivity::class.java)
            intent.putExtra("cid", list[position].id)
            intent.putExtra("cName", list[position].name)
            context.startActivity(intent)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlClass = itemView.findViewById<LinearLayout>(ViewIds.rlClass)
        val tvClass = itemView.findViewById<TextView>(ViewIds.tvClass)

        val ivThumbnail = itemView.findViewById<ImageView>(ViewIds.ivVideoThumbNail)
    }
}
