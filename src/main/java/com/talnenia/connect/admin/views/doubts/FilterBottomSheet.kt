/*
 * A bottom sheet lets an admin choose a subject, a chapter and an answer state to filter doubts,
 * then hands the choice to a listener. Subjects come from an injected view model through LiveData
 * into the subject adapter. Tapping a subject asks the view model for that subject's chapters,
 * which arrive through a second LiveData into the chapter adapter. The subject id, chapter name
 * and answer type are also written to Prefs under the companion keys, so reopening the sheet
 * restores them. setFilterListener must be called before Done or Clear All is tapped.
 */
package com.talnenia.connect.admin.views.doubts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.doubts.FilterItem
import kotlinx.android.synthetic.main.fragment_bottom_sheet_filter.view.*
import org.koin.android.ext.android.inject

class FilterBottomSheet : RoundedBottomSheetDialogFragment(),
    BottomSheetFilterAdapter.FilterListener,
    View.OnClickListener {
    companion object {

        fun newInstance(): FilterBottomSheet {
            return FilterBottomSheet()
        }

        /**
         * Prefs keys that the selection handlers write, the restore methods read, and Clear All
         * blanks out.
         */
        val KEY_SUBJECT_ID = "ADMIN_FILTER_SUBJECT_ID"
        val KEY_CHAPTER_NAME = "ADMIN_FILTER_SUBJECT_NAME"
        val KEY_ANSWER_TYPE = "ADMIN_FILTER_ANSWER_TYPE"
    }

    private val filterViewModel : FilterFragmentViewModel by inject()

    /**
     * Being lateinit, tapping Done or Clear All before setFilterListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterUpdateListner: FilterSheetListener
    private var subjectList: ArrayList<FilterItem> = arrayListOf()
    private lateinit var layoutView: View
    lateinit var subjectFilterAdapter: BottomSheetFilterAdapter
    lateinit var chapterFilterAdapter: BottomSheetFilterAdapter

    /**
     * Current picks, which Done sends as a DoubtFilter; they start empty, and the answer type
     * starts at "0", the code the All button uses.
     */
    private var selectedSubject: String = ""
    private var selectedSubjectId: String = ""
    private var selectedChapter: String = ""
    private var selectedAnswerType: String = "0"
    private var previousFilterState: DoubtFilter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        layoutView = inflater.inflate(R.layout.fragment_bottom_sheet_filter, container, false)
        // The subject adapter is built here because the observer below feeds it straight away; the
        // chapter adapter is built in onViewCreated, before its own observer is registered.
        subjectFilterAdapter = BottomSheetFilterAdapter(context!!, BottomSheetFilterAdapter.FILTER_TYPE_SUBJECT, subjectList, this)
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        filterViewModel.getAllSubjects().observe(this) {
            subjectFilterAdapter.updateList(it)
            // Load the chapters of the saved subject, else of the first one, once the subjects arrive
            if (it.isNotEmpty()){
                filterViewModel.getChaptersInASubject(if (selectedSubjectId.isNotBlank()) selectedSubjectId else it[0].id)
            }
        }
        return layoutView
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lists scroll horizontally.
        view.rv_filterSubjectList.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        view.rv_filterSubjectList.adapter = subjectFilterAdapter
        chapterFilterAdapter = BottomSheetFilterAdapter(context!!, BottomSheetFilterAdapter.FILTER_TYPE_CHAPTER, arrayListOf(), this)
        view.rv_filterChapterList.adapter = chapterFilterAdapter
        view.rv_filterChapterList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.bt_filterDoubtsAnswerd.setOnClickListener(this)
        view.bt_filterDoubtsAll.setOnClickListener(this)
        view.bt_filterDoubtsUnAnswer.setOnClickListener(this)

        view.bt_doubtFilterDone.setOnClickListener {
            // selectedSubject is only set by tapping a subject in this session, so after a restore
            // the subject name is empty while subjectId carries the saved id.
            filterUpdateListner.onFilterApplied(DoubtFilter(selectedSubject, selectedChapter, selectedAnswerType, selectedSubjectId))
            this.dismiss()
        }

        // Blanking the keys makes both restore methods skip their work the next time the sheet
        // opens.
        view.bt_doubtFilterClearAll.setOnClickListener {
            filterUpdateListner.onFilterCleared()
            Prefs.putString(KEY_ANSWER_TYPE, "")
            Prefs.putString(KEY_CHAPTER_NAME, "")
            Prefs.putString(KEY_SUBJECT_ID, "")
            this.dismiss()
        }

        // Chapters requested by setsavedChapters, the subjects observer or onSubjectSelected all
        // arrive here.
        filterViewModel.getChapterList().observe(this){
            chapterFilterAdapter.updateList(it)
        }

        setsavedChapters()
        setPrevoiusAnswerTypeState()
    }

    private fun setsavedChapters() {
        val previousChapterName = Prefs.getString(KEY_CHAPTER_NAME, "")
        val previousSubjectId = Prefs.getString(KEY_SUBJECT_ID, "")
        // The saved choice is also what Done sends until the admin picks again
        selectedChapter = previousChapterName
        selectedSubjectId = previousSubjectId
        // Chapters are fetched only when both a chapter and its subject were saved; a saved
        // subject without a chapter gets its chapters from the subjects observer in onCreateView
        // instead.
        if(previousChapterName.isNotBlank() && previousSubjectId.isNotBlank()){
            filterViewModel.getChaptersInASubject(previousSubjectId)
        }
    }

    /**
     * A blank saved value keeps the default "0" without highlighting any button; a value other
     * than "0", "1" or "2" is still kept but highlights nothing.
     */
    private fun setPrevoiusAnswerTypeState() {
        val preVAnsType = Prefs.getString(KEY_ANSWER_TYPE, "")
        if (preVAnsType.isNotBlank()){
            selectedAnswerType = preVAnsType
            when(preVAnsType){
                "0" ->{
                    setSelectedBackground(layoutView.bt_filterDoubtsAll, true)
                }
                "1"->{
                    setSelectedBackground(layoutView.bt_filterDoubtsAnswerd, true)
                }
                "2"->{
                    setSelectedBackground(layoutView.bt_filterDoubtsUnAnswer, true)
                }
            }
        }
    }

    /**
     * Picking a subject clears the chapter in memory and in Prefs, because the old chapter came
     * from a different subject's list.
     */
    override fun onSubjectSelected(sub: FilterItem) {
        selectedSubject = sub.name
        selectedSubjectId = sub.id
        selectedChapter = ""
        Prefs.putString(KEY_SUBJECT_ID, sub.id)
        Prefs.putString(KEY_CHAPTER_NAME, "")
        filterViewModel.getChaptersInASubject(sub.id)
    }

    /**
     * Only the name is kept, and Done sends it as the chapter.
     */
    override fun onChapterSelected(chapter: FilterItem) {
        selectedChapter = chapter.name
        Prefs.putString(KEY_CHAPTER_NAME, chapter.name)
    }

    fun setFilterListener(filterListener: FilterSheetListener) {
        this.filterUpdateListner = filterListener
    }


    /**
     * Only the three answer-type buttons are registered with this listener, so the id always
     * matches one branch. Each branch stores its code, for example "2" for unanswered, highlights
     * the tapped button and resets the other two.
     */
    override fun onClick(clickedView: View?) {
        when(clickedView!!.id){
            R.id.bt_filterDoubtsAll -> {
                selectedAnswerType = "0"
                Prefs.putString(KEY_ANSWER_TYPE, "0")
                setSelectedBackground(clickedView as TextView, true)
                setSelectedBackground(layoutView.bt_filterDoubtsAnswerd, false)
                setSelectedBackground(layoutView.bt_filterDoubtsUnAnswer, false)
            }
            R.id.bt_filterDoubtsAnswerd -> {
                selectedAnswerType = "1"
                Prefs.putString(KEY_ANSWER_TYPE, "1")
                setSelectedBackground(clickedView as TextView, true)
                setSelectedBackground(layoutView.bt_filterDoubtsAll, false)
                setSelectedBackground(layoutView.bt_filterDoubtsUnAnswer, false)
            }
            R.id.bt_filterDoubtsUnAnswer -> {
                selectedAnswerType = "2"
                Prefs.putString(KEY_ANSWER_TYPE, "2")
                setSelectedBackground(clickedView as TextView, true)
                setSelectedBackground(layoutView.bt_filterDoubtsAnswerd, false)
                setSelectedBackground(layoutView.bt_filterDoubtsAll, false)
            }
        }
    }


    /**
     * The host gets either the chosen filter or a signal to drop filtering, and the sheet
     * dismisses itself after either call.
     */
    interface FilterSheetListener {
        fun onFilterApplied(doubtFilter: DoubtFilter)
        fun onFilterCleared()
    }
    data class DoubtFilter(
        val subject: String,
        val chapter: String,
        val answType:String,
        val subjectId: String
    )

    enum class AnswerType(){
        ANSWERD,
        ALL,
        UNANSWERED
    }

    /**
     * Selected shows the selected drawable with white text; unselected shows the normal drawable
     * with mainblue text.
     */
    fun setSelectedBackground(targetView: TextView, selected: Boolean) {
        if(!selected){
            targetView.setBackgroundResource(R.drawable.filter_item_normal_bg)
            targetView.setTextColor(ContextCompat.getColor(context!!, R.color.mainblue))
        }else{
            targetView.setBackgroundResource(R.drawable.filter_item_selected_bg)
            targetView.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        }
    }

}
