/*
 * Binds each subtopic in a RespSubTopic to a row showing its name, a one-letter bubble and three
 * action buttons. Each button first posts LoadingSubTopicPraticeEvent so the host activity can
 * show its spinner. Practice hands the row position to the ChapterSelectListner. View concepts
 * opens ReferenceMaterialActivity with the subtopic id under "subtopic". Challenge writes the id
 * and type into Prefs and then starts ChallengeCreatorActivity.
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.practice.subtopic.RespSubTopic
import com.talnenia.connect.ui.parent.practice.challenege.ChallengeCreatorActivity
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LoadingSubTopicPraticeEvent

import kotlin.text.take

import org.greenrobot.eventbus.EventBus

class PracticeSubTopicAdapter(val context: Context?, val respSubTopic: RespSubTopic, val utils: Utils, private val mListner: ChapterSelectListner) : RecyclerView.Adapter<PracticeSubTopicAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_practice_subtopic, parent, false))
    }

    override fun getItemCount(): Int {
        // The row count follows subTopics exactly; a null list throws at the !!.
        return respSubTopic.subTopics!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = respSubTopic.subTopics!![position]!!.name
        // The bubble shows the first character of the name, for example "Algebra" gives "A"; an
        // empty name gives empty text, and a null name throws.
        holder.tvsubtopicbubble.text = respSubTopic.subTopics!![position]!!.name!!.take(1)

        holder.btPacticeSubtopic.setOnClickListener {
            EventBus.getDefault().post(LoadingSubTopicPraticeEvent())
            mListner.click(position)
        }

        // The "referencematerial" preference defaults to true, so the concepts button is hidden
        // only when the value was stored as false.
        if(!Prefs.getBoolean("referencematerial", true))
        {
            holder.btSubTopicViewConcepts.visibility= View.GONE
        }

        holder.btSubTopicViewConcepts.setOnClickListener{
            EventBus.getDefault().post(LoadingSubTopicPraticeEvent())
            val dataBundle = Bundle()
            dataBundle.putString("subtopic", respSubTopic.subTopics!![position]!!._id)
            context?.let { utils.startNewActivity(it, dataBundle, ReferenceMaterialActivity::class.java) }
        }

        holder.btChallenege.setOnClickListener {
            EventBus.getDefault().post(LoadingSubTopicPraticeEvent())
            // The challenge screen gets its data through Prefs keys rather than intent extras:
            // "chapter_id" holds the subtopic's _id, and "chtype" holds "Subtopic".
            Prefs.putString("chapter_id", respSubTopic.subTopics!![position]!!._id)
            Prefs.putString("chtype", "Subtopic")
            val intent = Intent(context, ChallengeCreatorActivity::class.java)
            // A null context throws here, whereas the concepts button uses let and does nothing
            // when context is null.
            context!!.startActivity(intent)
        }

    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(ViewIds.tvTitle)
        val tvsubtopicbubble: TextView = itemView.findViewById(ViewIds.subtopic_bubble)
        val btPacticeSubtopic: ImageView = itemView.findViewById(ViewIds.btPracticeSubtopic)
        val btSubTopicViewConcepts: ImageView = itemView.findViewById(ViewIds.btSubtopicViewConcept)
        val btChallenege: ImageView = itemView.findViewById(ViewIds.btChallenge)
    }
}
