/*
 * Binds the chapters of a RespChapter to rows that show the chapter name, its first character as a
 * bubble, and three buttons. Each button first posts LoadingPracticeEvent so the hosting
 * PracticeDetailsActivity swaps its list for a spinner. It then calls back the listener, opens
 * PracticeActivity for the chapter, or saves the chapter to Prefs and opens
 * ChallengeCreatorActivity. The row count follows the chapter list and is zero when that list is
 * null.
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
import com.talnenia.connect.model.practice.chapter.RespChapter
import com.talnenia.connect.ui.parent.practice.challenege.ChallengeCreatorActivity
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.LoadingPracticeEvent
import org.greenrobot.eventbus.EventBus

class PracticeDetailsAdapter(
    val context: Context?,
    val respChapter: RespChapter,
    val utils: Utils,
    private val mListner: ChapterSelectListner
) : RecyclerView.Adapter<PracticeDetailsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChapterName = itemView.findViewById<TextView>(R.id.Doubts_1)
        val subtopic_bubble = itemView.findViewById<TextView>(ViewIds.subtopic_bubble)
        val btViewConcepts = itemView.findViewById<ImageView>(ViewIds.btViewConcepts)
        val btDone = itemView.findViewById<ImageView>(ViewIds.btDone)
        val btChallenge = itemView.findViewById<ImageView>(ViewIds.btChallenge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.adapter_practice_details, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvChapterName.text = respChapter.getSubjectData()!!.getChapters()!![position]!!.getName()

        // take(1) gives the first character, or an empty string when the name is empty.
        holder.subtopic_bubble.text=respChapter.getSubjectData().getChapters()!![position]!!.getName()!!.take(1)


        holder.btViewConcepts.setOnClickListener {

            EventBus.getDefault().post(LoadingPracticeEvent())

            // Navigation for this button is left to the listener, which receives the position
            // captured when the row was bound.
            mListner.click(position)
        }




        holder.btDone.setOnClickListener {
            EventBus.getDefault().post(LoadingPracticeEvent())
            val b = Bundle()
            // Passes the chapter id and the fixed type "Chapter" as extras; nothing starts when
            // context is null.
            b.putString("practice_topic_id", respChapter.getSubjectData().getChapters()[position]!!.get_id())
            b.putString("practice_type", "Chapter")
            context?.let {
                utils.startNewActivity(
                    it,
                    b,
                    PracticeActivity::class.java
                )
            }

        }



        holder.btChallenge.setOnClickListener {
            EventBus.getDefault().post(LoadingPracticeEvent())
            // This button hands the chapter to ChallengeCreatorActivity through the Prefs keys
            // chapter_id and chtype instead of intent extras.
            Prefs.putString("chapter_id",
                respChapter.getSubjectData().getChapters()[position]!!.get_id())
            Prefs.putString("chtype","Chapter")

            val intent = Intent(context, ChallengeCreatorActivity::class.java)
            context!!.startActivity(intent)

        }

    }

    override fun getItemCount(): Int {
        // Returns zero when the subject data or its chapter list is null, so no row is bound.
        return if (respChapter.getSubjectData()?.getChapters() != null) {
            respChapter.getSubjectData().getChapters().size
        } else {
            0
        }
    }
}
