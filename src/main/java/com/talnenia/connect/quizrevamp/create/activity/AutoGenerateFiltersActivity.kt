/*
 * Builds a quiz from a question bank: the user walks a tag tree up to three levels deep, sets
 * filters and a question count, and each fetched batch is appended to a preview list that can be
 * submitted to the quiz. One tag query map, `tagsFilterMap`, is shared by the search box, the tag
 * taps and the batch response, and each of them changes it and asks `quizViewModel` for tags
 * again. The `respFetchTagSuccess` observer refills the available tags, and `updateTags` pushes
 * both tag lists to the two adapters that `setTagsRv` registered. On Finish, `addQuestions` builds
 * the request and fills `countMap` and `typeList`, which the success observer then passes on to
 * the marking scheme screen.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quizrevamp.create.adapter.AutogenerateQuizParentAdapter
import com.talnenia.connect.quizrevamp.create.adapter.QuizCreatePreviewAdapter
import com.talnenia.connect.quizrevamp.create.adapter.QuizTagAdapter
import com.talnenia.connect.quizrevamp.create.fragment.ConfirmationFragment
import com.talnenia.connect.quizrevamp.model.create.DataItem
import com.talnenia.connect.quizrevamp.model.create.MarkingScheme
import com.talnenia.connect.quizrevamp.model.create.Question
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.settings.activity.QuizMarkingSchemeActivity
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

class AutoGenerateFiltersActivity : AppCompatActivity() {

    /**
     * Read from the "quizid" extra and sent as the id of the add-question request.
     */
    var quizId: Long = 0
    var autogenerateQuizParentAdapter: AutogenerateQuizParentAdapter? = null
    var quizCreatePreviewAdapter: QuizCreatePreviewAdapter? = null

    private val quizViewModel: QuizViewModel by inject()
    /**
     * Questions collected so far across all batches; the preview adapter's list is built from it
     * by position.
     */
    var qList: ArrayList<QuestionData> = arrayListOf()
    /**
     * Set by the scroll listener: true when the view is at or below the bottom of the content.
     */
    var scrollToTop: Boolean = false
    var markingScheme = MarkingScheme()
    /**
     * Questions per lowercased type and the distinct types in first-seen order, both filled by
     * `addQuestions` and sent as extras to the marking scheme screen.
     */
    var countMap = HashMap<String, Int>()
    var typeList = ArrayList<String>()
    var courseId = ""
    /**
     * Last tag response as received, kept apart from the filtered `availableTags`.
     */
    var originalTagsList = arrayListOf<DataItem>()
    var availableTags = arrayListOf<DataItem>()
    /**
     * Chosen tag path, root first; the last entry decides which level and parent the next tag
     * query uses.
     */
    var selectedTags = arrayListOf<DataItem>()
    /**
     * Shared query for tag fetches; keys such as "granularity", "parentTagId" and "tagValue" are
     * added or removed by each action before it fetches again.
     */
    var tagsFilterMap = HashMap<String, Any>()
    /**
     * Key 1 holds the available-tags adapter and key 2 the selected-tags adapter; `updateTags`
     * expects both to exist.
     */
    var quizTagAdapterMap = HashMap<Int, QuizTagAdapter>()
    /**
     * Tag level being browsed; the code treats 3 as the deepest level and sends the next level up
     * to 3 as the query.
     */
    var granularity = 1L
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_generate_filters)
        // Both extras must be present, or the `!!` operators throw and the screen fails to start.
        quizId = intent.extras!!.getLong("quizid")
        courseId = intent.extras!!.getString("courseid")!!

        findViewById<TextView>(R.id.tvHeading).text = "Autogenerate"
        findViewById<ImageView>(R.id.bt_back).setOnClickListener {
            onBackPressed()
        }
        // Both adapters are registered here, before any tag response can arrive and call
        // `updateTags`.
        setTagsRv(availableTags, findViewById(R.id.rvAutoGenAvailableQuizTags), 1)
        setTagsRv(selectedTags, findViewById(R.id.rvAutoGenSelectedQuizTags), 2)

        resetDifficulty()
        resetType()
        resetUsed()
        val orgId = Prefs.getString("my_organization", "")
        tagsFilterMap["orgId"] = orgId
        tagsFilterMap["courseId"] = courseId
        tagsFilterMap["granularity"] = granularity
        // First query asks for top-level tags of this organisation and course, with no parent or
        // search text.
        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
        quizViewModel.respFetchTagSuccess().observe(this) { tag->
            originalTagsList.clear()
            if (tag.data!=null)
                originalTagsList.addAll(tag.data)
            val list = ArrayList<DataItem>()
            // A null `tag.data` leaves `list` empty.
            tag.data?.let { list.addAll(it) }
            availableTags.clear()
            // A tag already in either list is skipped, so a tag on the chosen path never shows as
            // available again.
            for (i in list){
                if (!availableTags.contains(i) && !selectedTags.contains(i)){
                    availableTags.add(i)
                }
            }
            // `globalSearch` must be non-null in every response, or this line throws.
            updateTags(availableTags, 1, tag.globalSearch!!)
        }

        findViewById<ImageView>(R.id.btScroll).setOnClickListener {
            if (scrollToTop)
                findViewById<NestedScrollView>(R.id.nsAutogenerate).fullScroll(NestedScrollView.FOCUS_UP)
            else
                findViewById<NestedScrollView>(R.id.nsAutogenerate).fullScroll(NestedScrollView.FOCUS_DOWN)

        }

        // `diff` is the distance from the bottom of the last child to the bottom of the visible
        // area. Example: child bottom 2000, view height 800, scrollY 1200 gives 0, so
        // `scrollToTop` becomes true and the button is hidden.
        findViewById<NestedScrollView>(R.id.nsAutogenerate).viewTreeObserver.addOnScrollChangedListener {
            val view =
                findViewById<NestedScrollView>(R.id.nsAutogenerate).getChildAt(findViewById<NestedScrollView>(R.id.nsAutogenerate).childCount-1)
            val diff: Int =
                view.bottom - (findViewById<NestedScrollView>(R.id.nsAutogenerate).height + findViewById<NestedScrollView>(R.id.nsAutogenerate).scrollY)

            scrollToTop = diff <= 0
            if (scrollToTop){
                findViewById<ImageView>(R.id.btScroll).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.btScroll).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btScroll).setImageResource(R.drawable.ic__scroll_down)
            }
        }

        findViewById<EditText>(R.id.etAutoGenSearchTag).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Non-blank text searches tags; blank text restores plain browsing. In both cases,
                // with a path chosen, the query is limited to children of the last tag at its
                // level plus one, and a last tag at level 3 sends no request.
                if (findViewById<EditText>(R.id.etAutoGenSearchTag).text.isNotBlank()) {
                    if (selectedTags.isEmpty()){
                        // With nothing selected, the search drops level and parent and passes true
                        // as the third argument, unlike every other tag fetch here.
                        tagsFilterMap.remove("parentTagId")
                        tagsFilterMap.remove("granularity")
                        tagsFilterMap["tagValue"] =
                            findViewById<EditText>(R.id.etAutoGenSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, true)
                    }
                    else if (selectedTags[selectedTags.size-1].granularity!! < 3){
                        tagsFilterMap["granularity"] = selectedTags[selectedTags.size-1].granularity!! + 1
                        tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size-1].id!!
                        tagsFilterMap["tagValue"] =
                            findViewById<EditText>(R.id.etAutoGenSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                    }

                } else {
                    if (selectedTags.isEmpty()){
                        tagsFilterMap.remove("parentTagId")
                        // Clearing the text with nothing selected goes back to level 1; "tagValue"
                        // is sent as the empty text.
                        tagsFilterMap["granularity"] = 1
                        tagsFilterMap["tagValue"] =
                            findViewById<EditText>(R.id.etAutoGenSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                    }
                    else if (selectedTags[selectedTags.size-1].granularity!! < 3){
                        tagsFilterMap["granularity"] = selectedTags[selectedTags.size-1].granularity!! + 1
                        tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size-1].id!!
                        tagsFilterMap["tagValue"] =
                            findViewById<EditText>(R.id.etAutoGenSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                    }
                }

            }

        })

        quizViewModel.quizError().observe(this){
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // `countMap` and `typeList` were filled by `addQuestions` just before `manageQuestion` was
        // called.
        quizViewModel.addQuestionSuccess().observe(this){
            startActivity(Intent(this, QuizMarkingSchemeActivity::class.java).apply {
                putExtra("quizid", quizId)
                putExtra("countMap", countMap)
                putExtra("typeList", typeList)
            })
        }

        findViewById<TextView>(R.id.btPreview).text = "Finish"
        findViewById<TextView>(R.id.btPreview).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btPreview).setOnClickListener {
            // Finish needs at least one collected question; the confirmation's second choice (pos
            // 1) submits them.
            if (qList.isNotEmpty()) {
                ConfirmationFragment(
                    "I am done adding questions in the quiz.",
                    "Yes, proceed to quiz preview", "Cancel", object : EventListeners {
                        override fun click(pos: Int) {
                            if (pos==1)
                                addQuestions()
                        }
                    }
                ).show(supportFragmentManager, "Confirmation")
            }
            else {
                Toast.makeText(this, "Atleast add one questions", Toast.LENGTH_SHORT).show()
            }
        }

        // A non-empty batch is appended to `qList` and the preview is rebuilt. Whether or not
        // questions came back, the limit field and the tag path are cleared and the query goes
        // back to top-level tags.
        quizViewModel.respQuestionsFromBankSuccess().observe(this){
            if (it.data!=null){
                if (it.data.isEmpty())
                    Toast.makeText(this, "No questions found", Toast.LENGTH_SHORT).show()
                else {
                    // The cast assumes the response list is an `ArrayList`.
                    qList.addAll(it.data as ArrayList<QuestionData>)
                    setRv(qList)
                    Toast.makeText(this, "Questions added successfully", Toast.LENGTH_SHORT).show()
                    selectedTags.clear()
                    availableTags.clear()
                }
            }
            findViewById<EditText>(R.id.etLimit).text.clear()
            selectedTags.clear()
            availableTags.clear()
            granularity = 1
            tagsFilterMap["orgId"] = Prefs.getString("my_organization", "")
            tagsFilterMap["courseId"] = courseId
            tagsFilterMap["granularity"] = granularity
            tagsFilterMap.remove("tagValue")
            tagsFilterMap.remove("parentTagId")
            quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
        }

        findViewById<TextView>(R.id.tvClearDifficulty).setOnClickListener {
            resetDifficulty()
        }

        findViewById<TextView>(R.id.tvClearUsed).setOnClickListener {
            resetUsed()
        }

        findViewById<TextView>(R.id.tvClearQuestionType).setOnClickListener {
            resetType()
        }

        findViewById<MaterialTextView>(R.id.tvAddQuestions).setOnClickListener {
            val filterMap = HashMap<String, Any>()
            // The count must be non-blank and must parse as an `Int` above 0; `toInt` throws on
            // any other text.
            if (findViewById<EditText>(R.id.etLimit).text.isNotBlank()){
                if (findViewById<EditText>(R.id.etLimit).text.toString().toInt() > 0) {
                    filterMap["limit"] = findViewById<EditText>(R.id.etLimit).text.toString().toInt()
                    // Checking "my questions" limits the request to the user's organisation.
                    if (findViewById<CheckBox>(R.id.cbMyQuestion).isChecked) {
                        val orgIdOwner = Prefs.getString("my_organization", "")
                        filterMap["orgId"] = orgIdOwner
                    }

                    // Easy, medium and hard map to 1, 2 and 3; no key is added when no matching
                    // button is checked.
                    when (findViewById<RadioGroup>(R.id.rgDifficulty).checkedRadioButtonId) {
                        R.id.rbEasy -> {
                            filterMap["difficulty"] = 1
                        }
                        R.id.rbHard -> {
                            filterMap["difficulty"] = 3
                        }
                        R.id.rbMedium -> {
                            filterMap["difficulty"] = 2
                        }

                    }

                    when (findViewById<RadioGroup>(R.id.rgType).checkedRadioButtonId) {
                        R.id.rbMcq -> {
                            filterMap["type"] = "mcq"
                        }
                        R.id.rbNumeric -> {
                            filterMap["type"] = "numeric"
                        }
                        R.id.rbScq -> {
                            filterMap["type"] = "scq"
                        }

                    }

                    when (findViewById<RadioGroup>(R.id.rgUsed).checkedRadioButtonId) {
                        R.id.rbUnused -> {
                            filterMap["used"] = false
                        }
                        R.id.rbUsed -> {
                            filterMap["used"] = true
                        }
                    }

                    if (findViewById<CheckBox>(R.id.cbBookmark).isChecked)
                        filterMap["bookmarked"] = true
                    filterMap["courseId"] = courseId
                    // Tag ids go as a separate list in path order, root first.
                    val tagsArray = ArrayList<Long>()
                    for (i in 0..<selectedTags.size)
                        tagsArray.add(selectedTags[i].id!!)
                    // The radio filters are cleared before the request, so the next batch starts
                    // without difficulty, type or used filters.
                    resetDifficulty()
                    resetType()
                    resetUsed()
                    hideKeyboard(it)
                    //segment filter value event
                    for ((key,value) in filterMap){
                        val firstMap = HashMap<String, Any>()
                        firstMap[key] = value.toString()
                        utils.sendDataToSegment(firstMap,"Quiz Filter Selection", this)
                    }

                    quizViewModel.fetchQuestionsFromBank(filterMap, tagsArray)

                }
                else
                    Toast.makeText(this, "Questions count should be greater than 0", Toast.LENGTH_SHORT).show()
            }
            else
                Toast.makeText(this, "Please enter questions count", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Builds one add-question request from all of `qList` and sends it through `manageQuestion`.
     * Each question keeps the path of its first tag only, found by following `parentTag` from that
     * tag upward. Every option needs a non-null `isCorrect`, every question needs a type and at
     * least one tag, and `countMap` and `typeList` are rebuilt from the lowercased types.
     */
    fun addQuestions(){
        countMap.clear()
        typeList.clear()
        val addQuestion = ReqAddQuestion().apply {
            this.id = quizId
            action = "add_question"
            val inQrequestionsItem = arrayListOf<Question>()
            for (i in 0..<qList.size){
                inQrequestionsItem.add(Question().apply {
                    body = qList[i].body
                    val optionList = arrayListOf<OptionsItem>()
                    for (j in 0..<qList[i].options!!.size){
                        optionList.add(OptionsItem().apply {
                            isCorrect = qList[i].options?.get(j)?.isCorrect!!
                            value = qList[i].options?.get(j)?.value
                        })
                    }
                    val data = DataItem()
                    val list = arrayListOf<Long>()
                    var loop = true
                    var tempData = data
                    tempData = qList[i].tags!![0]
                    // Collects ids leaf first. Example: tag C with parent B, whose parent is A,
                    // gives [C, B, A]; the loop stops at the first tag without a parent.
                    while (loop){
                        list.add(tempData.id!!)
                        data.let {
                            tempData.parentTag?.let {
                                tempData = it
                            } ?: kotlin.run {
                                loop = false
                            }
                        }
                    }
                    // The copy indexes the reversed view, so `list1` is root first.
                    val list1 = arrayListOf<Long>()
                    for (i in 0..<list.asReversed().size)
                        list1.add(list.asReversed()[i])
                    tags = list1
                    options = optionList
                    type = qList[i].type?.lowercase()
                    orgId = Prefs.getString("my_organization", "")
                    // Every question gets the same `markingScheme` object held by the activity.
                    markingScheme = this@AutoGenerateFiltersActivity.markingScheme
                    // `typeList` keeps each type once, in first-seen order. `countMap` counts
                    // questions per type. Example: mcq, mcq, numeric gives [mcq, numeric] and
                    // {mcq=2, numeric=1}. Both are cleared at the start of each call.
                    if (!typeList.contains(type!!))
                        typeList.add(type!!)
                    if (countMap[type!!]==null)
                        countMap[type!!] = 1
                    else countMap[type!!] = countMap[type!!]!!.plus(1)
                })
            }
            questions = inQrequestionsItem
        }
        sendDataToSegment()

        quizViewModel.manageQuestion(addQuestion)
    }

    /**
     * Sets up a wrapping row layout and a tag adapter for one list, with `type` 1 for available
     * tags and 2 for the selected path. The adapter's click callback changes the shared lists and
     * the query map and then fetches the next level.
     */
    fun setTagsRv(dataItemList: List<DataItem>?, recyclerView: RecyclerView, type: Int) {
        val flexboxLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        recyclerView.layoutManager = flexboxLayoutManager
        val quizTagAdapter = QuizTagAdapter(this, dataItemList, type, object :
            DualEventListeners {
            override fun click(pos: Int, flag: Int) {
                if (type==1){
                    // Flag 4 adds the tapped tag together with all its ancestors, root first, for
                    // a tag reached by search. Other taps move the tag from available to selected.
                    if (flag==4){
                        var temp = DataItem()
                        var loop = true
                        temp = availableTags[pos]
                        val dataItemList = arrayListOf<DataItem>()
                        while (loop){
                            dataItemList.add(temp)
                            if (temp.parentTag!=null) {
                                temp.parentTag?.let {
                                    temp = it
                                }
                            }
                            else
                                loop = false
                        }
                        selectedTags.addAll(dataItemList.asReversed())
                    }
                    else{
                        selectedTags.add(availableTags[pos])
                        availableTags.removeAt(pos)
                    }
                    findViewById<EditText>(R.id.etAutoGenSearchTag).text.clear()
                    updateTags(availableTags, 1,false)
                    updateTags(selectedTags, 2,false)
                    // fetch the child tags of the last selected tag
                    if (selectedTags[selectedTags.size-1].granularity!! < 3){
                        granularity = selectedTags[selectedTags.size-1].granularity!! + 1
                        // Cleared after `updateTags`, so the adapter still shows the old list
                        // until the child response arrives.
                        availableTags.clear()
                        tagsFilterMap.remove("tagValue")
                        tagsFilterMap["granularity"] = granularity
                        tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size-1].id!!
                        quizViewModel.fetchQuizTags(tagsFilterMap,  false, false)
                    } else {
                        findViewById<EditText>(R.id.etAutoGenSearchTag).visibility = View.GONE
                        findViewById<MaterialTextView>(R.id.tvAutoGenAvailableTagsAdapter).visibility = View.GONE
                         availableTags.clear()
                    }
                }
                else if (type==2){
                        findViewById<EditText>(R.id.etAutoGenSearchTag).visibility = View.VISIBLE
                    // Tapping the first path entry (the root) clears the whole path and starts
                    // again from level 1.
                    if (pos==0){
                        availableTags.clear()
                        selectedTags.clear()
                        updateTags(availableTags, 1, false)
                        updateTags(selectedTags, 2, false)
                        granularity = 1
                        tagsFilterMap["granularity"] = granularity
                        tagsFilterMap.remove("tagValue")
                        tagsFilterMap.remove("parentTagId")
                        quizViewModel.fetchQuizTags(tagsFilterMap,  false, false)
                    }
                    else {
                        // The tapped tag and every deeper tag leave the path, and the children of
                        // the new last tag are then fetched. Example: from [A(1), B(2), C(3)],
                        // tapping C leaves [A, B] and asks for level 3 under B.
                        availableTags.add(selectedTags[pos])
                        selectedTags.subList(pos, selectedTags.size).clear()
                        updateTags(availableTags, 1, false)
                        updateTags(selectedTags, 2, false)
                        granularity = selectedTags[selectedTags.size-1].granularity!! + 1
                        availableTags.clear()
                        tagsFilterMap.remove("tagValue")
                        tagsFilterMap["granularity"] = granularity
                        tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size-1].id!!
                        quizViewModel.fetchQuizTags(tagsFilterMap,  false, false)
                    }


                }
            }

        })
        quizTagAdapterMap[type] = quizTagAdapter
        recyclerView.adapter = quizTagAdapter
    }

    /**
     * The `list` argument only sets whether the available section is visible (for type 1). Both
     * adapters are always given the current `availableTags` and `selectedTags` fields, whatever
     * list is passed.
     */
    fun updateTags(list: List<DataItem>, type: Int, globalSearch: Boolean){
        if (list.isEmpty()){
            if (type==1){
                findViewById<MaterialTextView>(R.id.tvAutoGenAvailableTagsAdapter).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvAutoGenAvailableQuizTags).visibility = View.GONE
            }
        } else {
            if (type==1){
                findViewById<MaterialTextView>(R.id.tvAutoGenAvailableTagsAdapter).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvAutoGenAvailableQuizTags).visibility = View.VISIBLE
            }
        }


        quizTagAdapterMap[1]!!.updateItems(availableTags, globalSearch)
        quizTagAdapterMap[2]!!.updateItems(selectedTags, globalSearch)
    }

    /**
     * Builds a new adapter on each call, wrapping each question in a preview item at the same
     * index.
     */
    fun setRv(list: ArrayList<QuestionData>){
        val dataItemList = arrayListOf<com.talnenia.connect.quizrevamp.model.preview.DataItem>()
        for (i in 0..<list.size){
            val item = com.talnenia.connect.quizrevamp.model.preview.DataItem()
            item.questionData = list[i]
            dataItemList.add(item)
        }
        findViewById<RecyclerView>(R.id.rvGenerateQuiz).layoutManager = LinearLayoutManager(this)
        quizCreatePreviewAdapter = QuizCreatePreviewAdapter(this, false, dataItemList, object : DualEventListeners{
            override fun click(pos: Int, flag: Int) {
                // Removing from `qList` and `dataItemList` at the same position keeps the two
                // lists aligned, so later deletes and the submitted list match what is shown.
                qList.removeAt(pos)
                dataItemList.removeAt(pos)
                quizCreatePreviewAdapter!!.updateList(dataItemList)
            }
        }, false)
        findViewById<RecyclerView>(R.id.rvGenerateQuiz).adapter = quizCreatePreviewAdapter
    }

    /**
     * Unchecks each button one at a time, so that `tvAddQuestions` adds no difficulty filter until
     * the user picks one again.
     */
    fun resetDifficulty(){
        findViewById<RadioButton>(R.id.rbEasy).isChecked = false
        findViewById<RadioButton>(R.id.rbMedium).isChecked = false
        findViewById<RadioButton>(R.id.rbHard).isChecked = false
    }

    fun resetUsed(){
        findViewById<RadioButton>(R.id.rbUsed).isChecked = false
        findViewById<RadioButton>(R.id.rbUnused).isChecked = false
    }

    fun resetType(){
        findViewById<RadioButton>(R.id.rbScq).isChecked = false
        findViewById<RadioButton>(R.id.rbMcq).isChecked = false
        findViewById<RadioButton>(R.id.rbNumeric).isChecked = false
    }

    /**
     * Back asks for confirmation, and the screen closes only on the second choice (pos 1).
     */
    override fun onBackPressed() {
        ConfirmationFragment("Are you sure you want to exit ?", "Yes", "Cancel", object : EventListeners{
            override fun click(pos: Int) {
                if (pos==1)
                    this@AutoGenerateFiltersActivity.finish()
            }
        }).show(supportFragmentManager, "Confirmation")
    }

    protected fun hideKeyboard(view: View) {
        val inputMethodManager: InputMethodManager =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Sends "quiz_id" from the preference stored under "quizid", not from this activity's `quizId`
     * field, with "0" when that preference is unset.
     */
    fun sendDataToSegment(){
        val map = HashMap<String, Any>()
        map["quiz_id"] = Prefs.getLong("quizid", 0).toString()
        map["course_id"] = courseId
        map["type"] = "auto gen"
        utils.sendDataToSegment(map,"Quiz Start Adding Questions ", this)
    }
}
