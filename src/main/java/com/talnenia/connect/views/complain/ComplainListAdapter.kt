/*
 * Binds each complaint in a fetched response to an expandable card. Items are read straight from
 * resp.response by position. Each item's expanded flag is kept in the response object itself, so a
 * card's open or closed state survives view recycling. Tapping a card flips that flag and calls
 * notifyItemChanged, which makes RecyclerView rebind that row. On rebind, the flag decides whether
 * the detail section shows and which arrow icon is drawn.
 */
package com.talnenia.connect.views.complain

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.complain.RespFetchUserComplains
import com.talnenia.connect.utils.TimeUtility

class ComplainListAdapter(val context: Context, val resp: RespFetchUserComplains) :
    RecyclerView.Adapter<ComplainListAdapter.VieHolder>() {
    /**
     * Looks up every row view once when the holder is created, so binding does not repeat
     * findViewById for each scroll.
     */
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgDrop: ImageView = itemView.findViewById(ViewIds.imgDrop)
        val tvComplainTitle: TextView = itemView.findViewById(ViewIds.tvComplainTitle)
        val tvStartDate: TextView = itemView.findViewById(ViewIds.tvStartDate)
        val llExapanded: LinearLayout = itemView.findViewById(ViewIds.llExapanded)
        val tvDescription: TextView = itemView.findViewById(ViewIds.tvDescription)
        val tvReply: TextView = itemView.findViewById(ViewIds.tvReply)
        val cdComplain: CardView = itemView.findViewById(ViewIds.cdComplain)
    }

    /**
     * attachToRoot is false because RecyclerView attaches row views itself; parent is passed only
     * so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        return VieHolder(
            LayoutInflater.from(context).inflate(
                R.layout.complain_list_adapter, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        // The stored createdAt value is passed through TimeUtility.getLocalFromUTC before it is
        // shown after the fixed label.
        holder.tvStartDate.text =
            "Issues Raised on: " +
                    TimeUtility.getLocalFromUTC(resp.response!![position]!!.createdAt!!)

        // Toggles the expanded state of the tapped complaint
        holder.cdComplain.setOnClickListener {
            resp.response!![position]!!.expanded = !resp.response!![position]!!.expanded!!
            // This rebinds only this row. For example, a collapsed item goes from expanded false
            // to true, and the rebind then shows llExapanded with the dropdown icon.
            notifyItemChanged(position)
        }

        holder.tvDescription.text = resp.response!![position]!!.body

        // Only the first reply's body is displayed, and later replies are not shown. With an empty
        // replies list, a placeholder text appears instead.
        if (resp.response!![position]!!.replies!!.isNotEmpty()) {
            holder.tvReply.text = resp.response!![position]!!.replies!![0]!!.body
        } else {
            holder.tvReply.text = "No reply yet"
        }

        // Types 0 to 6 map to fixed labels; for example, type 3 gives the Faculty title. Any other
        // value leaves whatever text the recycled holder last showed.
        when (resp.response!![position]!!.type) {
            0 -> holder.tvComplainTitle.setText("Complain regarding: Fee.")
            1 -> holder.tvComplainTitle.setText("Complain regarding: Grievances.")
            2 -> holder.tvComplainTitle.setText("Complain regarding: Students.")
            3 -> holder.tvComplainTitle.setText("Complain regarding: Faculty.")
            4 -> holder.tvComplainTitle.setText("Complain regarding: Administration.")
            5 -> holder.tvComplainTitle.setText("Complain regarding: Management.")
            6 -> holder.tvComplainTitle.setText("Complain regarding: Miscellaneous.")

        }

        // In both states the title stays visible. Only the detail section and the arrow icon
        // switch: collapsed rows hide the details and show the expand icon.
        if (!resp.response!![position]!!.expanded!!) {
            holder.llExapanded.visibility = View.GONE
            holder.tvComplainTitle.visibility = View.VISIBLE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_expand))
        } else {
            holder.llExapanded.visibility = View.VISIBLE
            holder.tvComplainTitle.visibility = View.VISIBLE
            holder.imgDrop.setImageDrawable(context.getDrawable(R.drawable.ic_dropdown))
        }


    }

    /**
     * The row count is the size of the response list this adapter was built with.
     */
    override fun getItemCount(): Int {
        return resp.response!!.size
    }
}
