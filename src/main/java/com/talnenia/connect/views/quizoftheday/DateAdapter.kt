/*
 * Binds a row of dates to a RecyclerView, drawing the item at index currDate with a highlighted
 * layout and every other item with the plain one. Each position takes its date, month and day text
 * from itemList and its activity responses from resp at the same index, so resp needs at least as
 * many entries as itemList. For each response, a dailyDoseType of 1, 2 or 3 makes the matching one
 * of three dot images visible; other values change nothing.
 */
package com.talnenia.connect.views.quizoftheday

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.model.qod.DateModel
import com.talnenia.connect.model.qod.RespDailyActivity

class DateAdapter(
    val context: Context,
    list: ArrayList<DateModel>,
    val resp: List<RespDailyActivity>,
    currDate: Int

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder checks.
     */
    val DESELECTED = 1
    val SELECTED = 2
    /**
     * Index of the highlighted position; a value outside 0 until itemList.size leaves every row
     * plain.
     */
    val cDate = currDate
    val itemList = list


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than DESELECTED inflates the selected layout.
        if (viewType == DESELECTED) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.date_adapter, parent, false)
            return ViewHolderOne(view)
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.selected_date_adapter, parent, false)
            return ViewHolderTwo(view)
        }
    }



    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolderOne) {
            holder.tvDateOne.text = itemList[position].date
            holder.tvMonthOne.text = itemList[position].month
            holder.tvDayOne.text = itemList[position].day

            val responses = resp[position].response

            // Plain holders are reused across positions, so all three dots are hidden first and
            // then the responses for this position switch some back on.
            holder.dot_1.visibility = View.GONE
            holder.dot_2.visibility = View.GONE
            holder.dot_3.visibility = View.GONE
            if (!responses.isNullOrEmpty()) {
                // Example: response types [1, 3] show dot_1 and dot_3 and leave dot_2 hidden. A
                // repeated type sets the same dot visible again, and a null element makes the !!
                // throw.
                for (k in 0 until responses.size) {
                    val dtype: Int? = responses[k]!!.dailyDoseType

                    if (dtype == 1){
                        holder.dot_1.visibility = View.VISIBLE
                    }
                    if (dtype == 2){
                        holder.dot_2.visibility = View.VISIBLE
                    }
                    if (dtype == 3){
                        holder.dot_3.visibility = View.VISIBLE
                    }

                }
            }

        } else if (holder is ViewHolderTwo) {


            holder.tvDateTwo.text = itemList[position].date
            holder.tvMonthTwo.text = itemList[position].month
            holder.tvDayTwo.text = itemList[position].day

            val responses = resp[position].response

            if (!responses.isNullOrEmpty()) {
                for (k in 0 until responses.size) {
                    val dtype: Int? = responses[k]!!.dailyDoseType

                    if (dtype == 1){
                        holder.dot_1.visibility = View.VISIBLE
                    }
                    if (dtype == 2){
                        holder.dot_2.visibility = View.VISIBLE
                    }
                    if (dtype == 3){
                        holder.dot_3.visibility = View.VISIBLE
                    }

                }
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with cDate = 3, position 3 gets SELECTED, and positions 0 to 2 and 4 onward get
        // DESELECTED.
        if (position == cDate) {
            return SELECTED
        } else {
            return DESELECTED
        }
    }


    class ViewHolderOne(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvDateOne: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvDateOne)
        val tvMonthOne: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvMonthOne)
        val tvDayOne: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvDayOne)
        val dot_1: ImageView = itemView.findViewById(com.connect.talnenia.R.id.dot_1)
        val dot_2: ImageView = itemView.findViewById(com.connect.talnenia.R.id.dot_2)
        val dot_3: ImageView = itemView.findViewById(com.connect.talnenia.R.id.dot_3)

    }

    class ViewHolderTwo(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvDateTwo: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvDateTwo)
        val tvMonthTwo: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvMonthTwo)
        val tvDayTwo: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvDayTwo)
        /**
         * The selected layout's dots use the sdot ids but keep the same dot_ property names as
         * ViewHolderOne.
         */
        val dot_1: ImageView = itemView.findViewById(com.connect.talnenia.R.id.sdot_1)
        val dot_2: ImageView = itemView.findViewById(com.connect.talnenia.R.id.sdot_2)
        val dot_3: ImageView = itemView.findViewById(com.connect.talnenia.R.id.sdot_3)

    }

}
