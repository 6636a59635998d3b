/*
 * Shows one row per chapter with a study action and a practice action, each opening another
 * activity with the chapter id in a Bundle. Both click handlers also update a two-slot,
 * newest-first history stored through Hawk under recently_studied, which FullCourseActivity reads
 * to fill its recent-chapter cards. The type string given by the caller decides where the study
 * action goes and is passed on to practice. KoinComponent lets this plain adapter class pull Utils
 * from Koin.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.practice.ReferenceMaterialActivity
import com.talnenia.connect.ui.parent.practice.SubtopicActivity
import com.talnenia.connect.utils.Utils
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter.view.*
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ChapterAdapter(
    private val repositories: List<Chapters>,
    private val context: Context,
    private val type: String
) :
    RecyclerView.Adapter<ChapterAdapter.ViewHolder>(), KoinComponent {
    /**
     * Resolved lazily, on first access in the first bind.
     */
    private val utils: Utils by inject()
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(
            repositories[position],
            utils,
            context,
            type
        )
    }

    override fun getItemCount() = repositories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(chapter: Chapters, utils: Utils, context: Context, type: String) {
            containerView.chapter_name.text = chapter.name
            // Cleared on every bind, so a recycled row never keeps text set for an earlier
            // chapter.
            containerView.count.text = ""
            containerView.view_concepts.setOnClickListener {
                // "Subtopic" sends the id to ReferenceMaterialActivity under key subtopic; any
                // other type, such as "Chapter" from FullCourseActivity, opens SubtopicActivity
                // with it under chapterId.
                if (type == "Subtopic") {
                    val bundle = Bundle()
                    bundle.putString("subtopic", chapter.id)
                    utils.startNewActivity(context, bundle, ReferenceMaterialActivity::class.java)
                } else {
                    val bundle = Bundle()
                    bundle.putString("chapterId", chapter.id)
                    utils.startNewActivity(
                        context,
                        bundle,
                        SubtopicActivity::class.java
                    )
                }

                // A missing or empty list becomes [name]. One entry shifts down, so [A] followed
                // by B gives [B, A]. With two or more entries, only the first two slots change, so
                // [B, A] followed by C gives [C, B], and entries past index 1 stay as they are.
                // Names are not compared, so [A] followed by A gives [A, A].
                val existing_items: MutableList<String>? = Hawk.get("recently_studied")
                if (existing_items == null || existing_items.isEmpty()) {
                    val list = ArrayList<String>()
                    list.add(chapter.name)
                    Hawk.put("recently_studied", list)
                } else {
                    if (existing_items.size == 1) {
                        val recentlyStudied = existing_items[0]
                        existing_items[0] = chapter.name
                        existing_items.add(recentlyStudied)
                        Hawk.put("recently_studied", existing_items)
                    } else if (existing_items.size > 1) {
                        existing_items[1] = existing_items[0]
                        existing_items[0] = chapter.name
                        Hawk.put("recently_studied", existing_items)
                    }
                }
            }
            containerView.practice_concepts.setOnClickListener {
                // Same history update as the study action, done here before practice is launched.
                val existing_items: MutableList<String>? = Hawk.get("recently_studied")
                if (existing_items == null || existing_items.isEmpty()) {
                    val list = ArrayList<String>()
                    list.add(chapter.name)
                    Hawk.put("recently_studied", list)
                } else {
                    if (existing_items.size == 1) {
                        val recentlyStudied = existing_items[0]
                        existing_items[0] = chapter.name
                        existing_items.add(recentlyStudied)
                        Hawk.put("recently_studied", existing_items)
                    } else if (existing_items.size > 1) {
                        existing_items[1] = existing_items[0]
                        existing_items[0] = chapter.name
                        Hawk.put("recently_studied", existing_items)
                    }

                }
                // PracticeActivity receives both the chapter id and this adapter's type string.
                val bundle = Bundle()
                bundle.putString("practice_topic_id", chapter.id)
                bundle.putString("practice_type", type)
                utils.startNewActivity(context, bundle, PracticeActivity::class.java)
            }
        }

    }
}
