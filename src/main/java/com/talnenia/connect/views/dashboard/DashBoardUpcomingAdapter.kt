/*
 * Fills a RecyclerView with four rows inflated from the dashboard upcoming layout; no data is
 * bound per position, so each row shows the layout exactly as inflated.
 */
package com.talnenia.connect.views.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R

class DashBoardUpcomingAdapter(val context: Context): RecyclerView.Adapter<DashBoardUpcomingAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.dashboard_upcoming_layout, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The row count is fixed at four and does not depend on any data.
        return 4
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

}
