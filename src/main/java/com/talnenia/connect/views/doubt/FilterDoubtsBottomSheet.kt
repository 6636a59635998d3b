/*
 * Shows a bottom sheet where the user narrows the doubts list by subject, chapter and answered
 * status, each as a horizontal row of choices. Subjects come from DoubtsViewModel. Each subject
 * load or subject tap asks AskDoubtViewModel for that subject's chapters, and its chapter LiveData
 * rebuilds the chapter row. Every tap writes its choice to Prefs at once under "subject_filter",
 * "chapter_filter" or "sortfilter". Done reads those keys back and posts a DoubtsFilterEvent,
 * Clear posts a ClearFilterEvent, and both close the sheet.
 */
package com.talnenia.connect.views.doubt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.ClearFilterEvent
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class FilterDoubtsBottomSheet : BottomSheetDialogFragment() {
    lateinit var qFilterDoubtAdapter : FilterDoubtsAdapter
    lateinit var sFilterDoubtAdapter : FilterDoubtsAdapter
    lateinit var cFilterDoubtAdapter : FilterDoubtsAdapter
    private val utils : Utils by inject()
    private val doubtsViewModel : DoubtsViewModel by inject()
    internal val  askDoubtViewModel : AskDoubtViewModel by inject()
    var c : Boolean = false
    var s : Boolean = false
    var q : Boolean = false
    /**
     * Grows across subject loads and is never cleared; a subject is added only when no equal entry
     * is already present.
     */
    var subjectList : MutableList<Batche> = mutableListOf()
    var chapterList : MutableList<Batche> = mutableListOf()
    /**
     * These defaults are the fallbacks in onDoneClick when Prefs holds nothing; "0" matches the id
     * of the "All" status entry.
     */
    var sub : String = ""
    var chapt : String = ""
    var ques : String = "0"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter_doubts_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(com.connect.talnenia.R.id.btDone).setOnClickListener { onDoneClick(it) }
        requireView().findViewById<RelativeLayout>(com.connect.talnenia.R.id.btClear).setOnClickListener { onClearClick(it) }

        // Both lists stay hidden behind their progress bars until onSubjectsLoaded and
        // onChaptersLoaded reveal them.
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvSub).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChap).setVisibility(View.GONE)

        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pb_sub).setVisibility(View.VISIBLE)
        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pb_chap).setVisibility(View.VISIBLE)

        doubtsViewModel.getAllSubjects()
        // The observer is tied to the fragment's lifecycle, so results that arrive after the sheet
        // is destroyed are not delivered.
        doubtsViewModel.allSubjectResult().observe(this, Observer {
            onSubjectsLoaded(it)
        })

        // Registered before any chapter request, so the first request made from onSubjectsLoaded
        // reaches onChaptersLoaded.
        askDoubtViewModel.chapterList().observe(this, Observer {
            onChaptersLoaded(it)
        })

        // The status choices are fixed locally; their ids "0", "1" and "2" are what ends up in the
        // "sortfilter" key.
        var qList : MutableList<Batche> = mutableListOf<Batche>()

        var all = Batche()
        all.name = "All"
        all.id = "0"
        qList.add(all)

        var answered = Batche()
        answered.name = "Answered"
        answered.id = "1"
        qList.add(answered)

        var unanswered = Batche()
        unanswered.name = "Un-Answered"
        unanswered.id = "2"
        qList.add(unanswered)

        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvQuestions).setLayoutManager(
            LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false))
        // The `!!` throws if the fragment has no context at this point.
        qFilterDoubtAdapter = context?.let { FilterDoubtsAdapter(it,
            qList, object : DoubtsFilterListner {
                override fun click(id: String, pos: Int) {
                    // Saved at tap time, so the choice survives even if ques is reset;
                    // notifyDataSetChanged redraws the row, presumably so the adapter can mark the
                    // new selection.
                    Prefs.putString("sortfilter", id)
                    qFilterDoubtAdapter.notifyDataSetChanged()
                    ques = id
                }
            }) }!!
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvQuestions).setAdapter(qFilterDoubtAdapter)
    }

    private fun onDoneClick(view: View) {
        // Prefs wins over the field: with nothing saved under "sortfilter" and ques "0", Done
        // sends "0"; after tapping "Answered", Prefs holds "1" and that is sent.
        sub = Prefs.getString("subject_filter", sub)
        chapt = Prefs.getString("chapter_filter", chapt)
        ques = Prefs.getString("sortfilter", ques)
        EventBus.getDefault().post(DoubtsFilterEvent(sub, chapt, ques))
        dismiss()
    }

    private fun onClearClick(view: View) {
        EventBus.getDefault().post(ClearFilterEvent())
        dismiss()
    }

    /**
     * Every element of result must be a Subjects; the cast throws otherwise.
     */
    private fun onSubjectsLoaded(result: List<Any>) {
        val subjectList = result
        for (i in 0..subjectList.size - 1) {
            var data = Batche()
            data.id = (subjectList?.get(i) as Subjects).id
            data.name = (subjectList?.get(i) as Subjects).name
            if (!this.subjectList.contains(data)) {
                this.subjectList.add(data)
            }
        }
        // A saved subject decides which chapters load first, so reopening the sheet shows chapters
        // for the last chosen subject.
        var sub = Prefs.getString("subject_filter", "")
        if (sub.isBlank()) {
            // With no saved subject, the chapter row is filled from the first loaded subject, or
            // left empty when there is none.
            this.subjectList.firstOrNull()?.let { askDoubtViewModel.getChaptersInASubject(it.id) } ?: onChaptersLoaded(null)
        } else {
            var sub = Prefs.getString("subject_filter","")
            askDoubtViewModel.getChaptersInASubject(sub)
        }

        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pb_sub).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvSub).setVisibility(View.VISIBLE)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvSub).setLayoutManager(
            LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false))
        // Built again on each subject result, over the shared subjectList.
        sFilterDoubtAdapter = context?.let { FilterDoubtsAdapter(it,
            this.subjectList, object : DoubtsFilterListner {
                override fun click(id: String, pos: Int) {
                    Prefs.putString("subject_filter", id)
                    // Tapping a subject empties the saved chapter, so Done never sends a chapter
                    // that belongs to the previously chosen subject.
                    Prefs.putString("chapter_filter", "")
                    chapt = ""
                    sFilterDoubtAdapter.notifyDataSetChanged()
                    this@FilterDoubtsBottomSheet.sub = id
                    // Reloads the chapter row; the answer arrives through the chapterList observer
                    // set up in onViewCreated.
                    askDoubtViewModel.getChaptersInASubject(id)
                }
            }) }!!
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvSub).setAdapter(sFilterDoubtAdapter)


    }

    /**
     * Called with null when no subject exists, which leaves an empty chapter row but still hides
     * its progress bar.
     */
    private fun onChaptersLoaded(result: List<Any>?) {
        val chapterList = result
        // Cleared first so the chapters of an earlier subject never mix with those of the new one.
        this.chapterList.clear()
        if (!chapterList.isNullOrEmpty()) {
            for (i in 0..chapterList.size - 1) {
                var data = Batche()
                // Every non-null element must be a Chapters; the cast throws otherwise.
                data.id = (chapterList?.get(i) as Chapters).id
                data.name = (chapterList?.get(i) as Chapters).name
                if (!this.chapterList.contains(data)) {
                    this.chapterList.add(data)
                }
            }
        }

        requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pb_chap).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChap).setVisibility(View.VISIBLE)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChap).setLayoutManager(
            LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false))
        // A new adapter replaces the old one on each load, so a tap always refers to the current
        // chapter list.
        cFilterDoubtAdapter = context?.let { FilterDoubtsAdapter(it,
            this.chapterList, object : DoubtsFilterListner {
                override fun click(id: String, pos: Int) {
                    // Only the chapter is written here; the chosen subject stays as saved.
                    Prefs.putString("chapter_filter", id)
                    cFilterDoubtAdapter.notifyDataSetChanged()
                    chapt = id
                }
            }) }!!
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvChap).setAdapter(cFilterDoubtAdapter)
    }

}
