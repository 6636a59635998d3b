/*
 * Renders LiveClasses items as rows that show the title, the start time, a date header and a
 * status tag. A row shows its date header only when its date differs from the row above it. The
 * status tag shows either a countdown in yellow or "Live" in red, and the "Live" case also shows
 * the join button. A join tap passes that row's LiveClasses to the LiveClassClickListener.
 */
package com.talnenia.connect.views.liveclass.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.dashboard.LiveClasses
import com.talnenia.connect.utils.TimeUtility
import java.util.concurrent.TimeUnit

class ScheduledClassAdapter(val context: Context, var liveList: List<LiveClasses>, val clickListener: LiveClassClickListener):
    RecyclerView.Adapter<ScheduledClassAdapter.ViewHolder>() {

    /**
     * This adapter calls only the onClick(LiveClasses) overload; onClick(Int) is never called from
     * here.
     */
    interface LiveClassClickListener{
        fun onClick(liveClasses: LiveClasses)
        fun onClick(pos:Int)
    }
    /**
     * Each inflated row looks up its child views once, and recycled rows reuse them on later
     * binds.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        val title = view.findViewById<TextView>(ViewIds.tvLiveTitle)
        val time = view.findViewById<TextView>(ViewIds.tvLiveTime)
        val joinBt = view.findViewById<TextView>(ViewIds.btJoin)
        val status = view.findViewById<TextView>(ViewIds.tvClassStatusTag)
        val date = view.findViewById<TextView>(ViewIds.tvLiveClassDate)
        val dateLayout = view.findViewById<LinearLayout>(ViewIds.llDateTextLiveClass)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_coaching_live_class, parent, false))
    }

    override fun getItemCount(): Int {
        return liveList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every item needs a non-null start_time, because the !! below throws during binding
        // otherwise.
        val liveClasses = liveList[position];
        holder.title.setText(liveClasses.title);
        holder.time.setText(TimeUtility.getTime(liveClasses.start_time!!));
        val currentClassTime =TimeUtility.convertTimeToMillisec(liveClasses.start_time!!);
        val currentTime= TimeUtility.convertTimeToMillisec(TimeUtility.getCurrentDeviceTime());
        val currentDate = TimeUtility.getDateText(liveClasses.start_time).toString();
        holder.date.setText(currentDate);

        //Show the date for the first item
        if (position==0){
            holder.dateLayout.visibility= View.VISIBLE;
        }else{
            // Grouping works only if the list is ordered by start time, so that rows from the same
            // day sit next to each other. For example, rows at 10:00 and 15:00 on the same day
            // give equal date strings, so the second row hides its header.
            val previousStartTime = liveList[position-1].start_time;
            TimeUtility.convertTimeToMillisec(previousStartTime!!);
            val previousDate = TimeUtility.getDateText(liveList[position-1].start_time!!).toString();
            if (currentDate==previousDate){
                holder.dateLayout.visibility= View.GONE;
            }else{
                holder.dateLayout.visibility= View.VISIBLE;
            }
        }

        //Calculate difference
        val diff = currentClassTime-currentTime;
        // toMinutes truncates, so a gap of 5 minutes 59 seconds becomes 5.
        val min = TimeUnit.MILLISECONDS.toMinutes(diff);
        // A class more than five whole minutes away gets the yellow countdown tag and no join
        // button. Anything closer, or already started (a negative diff), shows "Live" with the
        // join button.
        if (min > 5 && min >0){
            // mutate() gives this row its own drawable state, so the tint does not spread to other
            // rows that share the same background.
            holder.status.background.mutate().setTint(context.resources.getColor(R.color.yellow));
            holder.status.setText(TimeUtility.getPrettyTime(liveClasses.start_time).toString());
            holder.joinBt.visibility= View.GONE;
        }else {
            holder.status.background.mutate().setTint(context.resources.getColor(R.color.live_red));
            holder.status.setText("Live");
            holder.joinBt.visibility= View.VISIBLE;
        }

        // Holders are recycled, so the listener is set again on every bind and captures the
        // position of the current bind.
        holder.joinBt.setOnClickListener {
            clickListener.onClick(liveList.get(position));
        }
    }

}
