/*
 * Runs the screen where a user builds the questions of one quiz, one at a time. The user enters a
 * body, picks a type ("mcq", "scq" or "numeric"), edits options, tags and difficulty, then saves.
 * Saving goes through QuizViewModel, and the result comes back through LiveData observers
 * registered in onCreate. Shared state ties it together: questionList holds the saved questions,
 * and currentPos points at the question on screen, where a value equal to questionList.size means
 * a new, unsaved question. refreshUI resets the screen to such a new question, prefillUI loads a
 * saved one, and setOptionsAdapter rebuilds the option list from whatever currentPos points at.
 * Tag search keeps its filter in tagsFilterMap, which each search path edits in place before
 * calling fetchQuizTags.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quiz.utils.QuizAddActionListener
import com.talnenia.connect.quizrevamp.create.adapter.QuizCreateOptionsAdapter
import com.talnenia.connect.quizrevamp.create.adapter.QuizTagAdapter
import com.talnenia.connect.quizrevamp.create.fragment.ConfirmationFragment
import com.talnenia.connect.quizrevamp.create.fragment.MarkingSchemeBottomSheet
import com.talnenia.connect.quizrevamp.create.fragment.QuestionNavigationFragment
import com.talnenia.connect.quizrevamp.model.create.MarkingScheme
import com.talnenia.connect.quizrevamp.model.create.Question
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.create.ReqCreateQuizTag
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

import pl.aprilapps.easyphotopicker.EasyImage

class AddQuizQuestionsActivity : AppCompatActivity() {

    private val WRITE_PERMISSION_CODE = 1001
    var optionCount: Int = 4
    /**
     * Index of the question type on screen, matching the spinner position: 0 is "mcq", 1 is "scq"
     * and 2 is "numeric". addQuestion, refreshUI and the options adapter all read it.
     */
    var type: Int = 0

    private val utils: Utils by inject()
    private val quizViewModel: QuizViewModel by inject()

    /**
     * Adapter for the option rows; setOptionsAdapter replaces it each time the option list is
     * rebuilt.
     */
    var quizCreateOptionsAdapter: QuizCreateOptionsAdapter? = null
    /**
     * Options being edited for the current question. A positive id or indexId marks an option that
     * came from a saved question, and zero or a negative value marks one created on screen.
     */
    var optionsArray: ArrayList<OptionsItem>? = null
    /**
     * Options removed on screen that had a positive indexId. addQuestion sends them with the live
     * options, each marked delete, so the saved copies can be dropped.
     */
    var deletedOptionsArray: ArrayList<OptionsItem>? = null

    /**
     * Quiz the questions belong to, taken from the "quizid" extra and sent as the id of every
     * ReqAddQuestion.
     */
    var quizId: Long = 0
    /**
     * Index into questionList of the question on screen. When it equals questionList.size,
     * addQuestion sends "add_question" and the success observer appends the result instead of
     * replacing an entry.
     */
    var currentPos = 0
    var selectedType = 0

    var typeList: ArrayList<String> = arrayListOf()
    /**
     * Saved questions in the form the server returned them after each add or edit. Navigation and
     * prefillUI read from this list.
     */
    var questionList: ArrayList<DataItem> = arrayListOf()

    /**
     * Tag adapters keyed by list kind: 1 is the available-tags list and 2 is the selected-tags
     * list. setTagsRv fills it, and updateTags needs both keys present.
     */
    var quizTagAdapterMap: HashMap<Int, QuizTagAdapter> = hashMapOf()

    /**
     * Raw data of the last tag fetch, before selected tags are filtered out.
     */
    var originalTagsList: ArrayList<com.talnenia.connect.quizrevamp.model.create.DataItem> =
        arrayListOf()
    /**
     * Tags from the last fetch that are not already selected; these are shown as choices.
     */
    var availableTags: ArrayList<com.talnenia.connect.quizrevamp.model.create.DataItem> =
        arrayListOf()
    /**
     * Tags the user has chosen for this question. The last entry's id and granularity decide which
     * level the next search looks at.
     */
    var selectedTags: ArrayList<com.talnenia.connect.quizrevamp.model.create.DataItem> =
        arrayListOf()

    /**
     * Default scheme attached to each question. Its three values also feed the marks label and the
     * bottom sheet.
     */
    var markingScheme = MarkingScheme()
    /**
     * Scheme addQuestion sends instead of markingScheme while tempMarking is true. refreshUI
     * resets both this and the flag for every new question.
     */
    var tempMarkingScheme = MarkingScheme()

    var courseId = ""

    /**
     * Current tag level, where 1 is the top level. It is copied into tagsFilterMap under
     * "granularity".
     */
    var granularity: Long = 1

    var tempMarking: Boolean = false

    /**
     * Filter passed to fetchQuizTags, with keys orgId, courseId, granularity, parentTagId and
     * tagValue. Keys stay in the map between calls until a path removes them, so each search path
     * sets or removes every key it depends on.
     */
    var tagsFilterMap: HashMap<String, Any> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_quiz_questions)

        findViewById<TextView>(ViewIds.tvHeading).text = "Add question"
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            onBackPressed()
        }

        // Both extras are read with !!, so the activity must be started with a "quizid" long and a
        // "courseid" string or it throws here.
        quizId = intent.extras!!.getLong("quizid")
        courseId = intent.extras!!.getString("courseid")!!

        // Organization id comes from preferences, falling back to an empty string when none is
        // stored.
        Prefs.getString("my_organization", "").also { tagsFilterMap["orgId"] = it }
        tagsFilterMap["courseId"] = courseId
        tagsFilterMap["granularity"] = granularity

        setupTypeSpinner()
        // The preview button is relabelled "Finish" and acts as the finish action, while btFinish
        // stays hidden with an empty listener.
        findViewById<TextView>(ViewIds.btPreview).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.btFinish).visibility = View.GONE
        findViewById<TextView>(ViewIds.btPreview).text = "Finish"
        findViewById<TextView>(ViewIds.btFinish).setOnClickListener {
        }

        // Opens the marking bottom sheet with the current scheme. All three values are read with
        // !!, so markingScheme must have positive, negative and partial set.
        findViewById<MaterialTextView>(ViewIds.tvMarks).setOnClickListener {
            MarkingSchemeBottomSheet(
                this, markingScheme.positive!!, markingScheme.negative!!,
                markingScheme.partial!!, MarkingSchemeCallback(this)
            ).show(supportFragmentManager, "Marking Scheme")
        }

        // The option list and both tag adapters are set up before any fetch result can arrive,
        // because updateTags looks up adapters 1 and 2 with !!.
        setOptionsAdapter()
        setTagsRv(availableTags, findViewById(ViewIds.rvAvailableQuizTags), 1)
        setTagsRv(selectedTags, findViewById<RecyclerView>(ViewIds.rvSelectedQuizTags), 2)

        // Search on the keyboard action. With nothing selected it searches by name across levels,
        // dropping parentTagId and granularity. Otherwise it searches the children of the last
        // selected tag one level down, and only below level 3. For example, a last tag at
        // granularity 2 searches level 3 under that tag's id, while one at 3 fetches nothing.
        // Returning false lets the default editor action still run.
        findViewById<EditText>(ViewIds.etSearchTag).setOnEditorActionListener { v, actionId, event ->
            if (selectedTags.isEmpty()) {
                tagsFilterMap.remove("parentTagId")
                tagsFilterMap.remove("granularity")
                tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                quizViewModel.fetchQuizTags(tagsFilterMap, true, true)
            } else {
                if (selectedTags[selectedTags.size - 1].granularity!! < 3) {
                    tagsFilterMap["granularity"] = selectedTags[selectedTags.size - 1].granularity!! + 1
                    tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size - 1].id!!
                    tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                    quizViewModel.fetchQuizTags(tagsFilterMap, true, false)
                }
            }
            false
        }

        findViewById<EditText>(ViewIds.etSearchTag).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Live search as the text changes. Non-blank text follows the same two paths as the
            // keyboard action but passes false as the second argument. Blank text with nothing
            // selected goes back to listing level 1, and blank text with a selection lists the
            // children of the last tag.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(ViewIds.etSearchTag).text.isNotBlank()) {
                    if (selectedTags.isEmpty()) {
                        tagsFilterMap.remove("parentTagId")
                        tagsFilterMap.remove("granularity")
                        tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, true)
                    } else {
                        if (selectedTags[selectedTags.size - 1].granularity!! < 3) {
                            tagsFilterMap["granularity"] = selectedTags[selectedTags.size - 1].granularity!! + 1
                            tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size - 1].id!!
                            tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                            quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                        }
                    }
                } else {
                    if (selectedTags.isEmpty()) {
                        tagsFilterMap.remove("parentTagId")
                        tagsFilterMap["granularity"] = 1
                        tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                    } else {
                        if (selectedTags[selectedTags.size - 1].granularity!! < 3) {
                            tagsFilterMap["granularity"] = selectedTags[selectedTags.size - 1].granularity!! + 1
                            tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size - 1].id!!
                            tagsFilterMap["tagValue"] = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                            quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                        }
                    }
                }
            }
        })

        // QuestionTextWatcher is attached to the question body field.
        findViewById<EditText>(ViewIds.etQuestion).addTextChangedListener(QuestionTextWatcher())

        // Initial fetch of top-level tags with orgId, courseId and granularity 1 from the setup
        // above.
        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)

        // Handles tag search results. When the response is flagged create, returns no tags and the
        // search box has text, that text becomes a new tag. It is made at level 1 if nothing is
        // selected, otherwise at level 2 under the first selected tag. Clearing the box before
        // createQuizTags also fires afterTextChanged with blank text, which starts another fetch.
        quizViewModel.respFetchTagSuccess().observe(this) {
            if (it.create!!) {
                if (it.data!!.isEmpty()) {
                    if (findViewById<EditText>(ViewIds.etSearchTag).text.isNotBlank()) {
                        val tag = ReqCreateQuizTag()
                        tag.name = findViewById<EditText>(ViewIds.etSearchTag).text.toString()
                        tag.orgId = Prefs.getString("my_organization", "")
                        var list: ArrayList<String> = arrayListOf()
                        list.add(courseId)
                        tag.courseIds = list
                        if (selectedTags.isEmpty()) {
                            tag.granularity = 1
                        } else {
                            tag.granularity = 2
                            tag.parentTagId = selectedTags[0].id
                        }
                        findViewById<EditText>(ViewIds.etSearchTag).text.clear()
                        quizViewModel.createQuizTags(tag)
                    }
                }
            }

            // The result replaces both tag lists. Tags already selected or already listed are
            // skipped, so a tag the user picked does not show up again as a choice.
            originalTagsList.clear()
            if (it.data != null)
                originalTagsList.addAll(it.data!!)
            var newList: ArrayList<com.talnenia.connect.quizrevamp.model.create.DataItem> = arrayListOf()
            newList = it.data!!
            availableTags.clear()
            newList.indices.forEach {
                if (!availableTags.contains(newList[it]) && !selectedTags.contains(newList[it]))
                    availableTags.add(newList[it])
            }
            updateTags(availableTags, 1, it.globalSearch!!)
        }

        // Any error message from the view model is shown as a short toast.
        quizViewModel?.quizError()?.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // Stores the saved question returned by the server. It is appended when currentPos is past
        // the end (a new question), otherwise it replaces the entry being edited. For example,
        // with 3 saved and currentPos 3 it appends, and refreshUI then moves to a blank question
        // 5.
        quizViewModel.addQuestionSuccess().observe(this) {
            if (it.data != null) {
                if (currentPos > questionList.size - 1) {
                    questionList.add(it.data!!.quizData!![0])
                } else {
                    questionList[currentPos] = it.data!!.quizData!![0]
                }
            }
            refreshUI()
        }

        // Marks label in the form "+positive; negative; partial"; for example, values 4, -1 and 0
        // show as "+4; -1; 0".
        findViewById<MaterialTextView>(ViewIds.tvMarks).text =
            "+" + markingScheme.positive + "; " + markingScheme.negative + "; " + markingScheme.partial

        // A new option can be added only when the last option has text, or when the list is empty.
        // The new option gets id 0 minus the current size, so with 4 options it gets -4. That
        // non-positive id keeps it from being treated as a saved option.
        findViewById<LinearLayout>(ViewIds.btAddOption).setOnClickListener {
            if (optionsArray!!.isNotEmpty()) {
                if (optionsArray!![optionsArray!!.size - 1].value!!.isNotBlank()) {
                    var item = OptionsItem()
                    item.id = 0L - optionsArray!!.size
                    item.isCorrect = false
                    optionsArray!!.add(item)
                    quizCreateOptionsAdapter!!.addNewItems(optionsArray!!)
                } else {
                    Toast.makeText(this, "Enter previous options before proceeding", Toast.LENGTH_SHORT).show()
                }
            } else {
                var item = OptionsItem()
                item.id = 0L - optionsArray!!.size
                item.isCorrect = false
                optionsArray!!.add(item)
                quizCreateOptionsAdapter!!.addNewItems(optionsArray!!)
            }
        }

        // Finishing needs at least one saved question; what happens after the confirmation is
        // handled by ConfirmationListener.
        findViewById<TextView>(ViewIds.btPreview).setOnClickListener {
            if (questionList.isNotEmpty()) {
                var confirmation = ConfirmationFragment(
                    "I am done adding questions in the quiz.",
                    "Yes, proceed to quiz preview",
                    "Cancel",
                    ConfirmationListener(this)
                )
                confirmation.show(supportFragmentManager, "Confirmation")
            } else
                Toast.makeText(this, "Atleast add one questions", Toast.LENGTH_SHORT).show()
        }

        // The image picker opens only when utils reports the permission as held; otherwise utils
        // shows its own dialog.
        findViewById<ImageView>(ViewIds.btUpload).setOnClickListener {
            if (utils.checkPermission()) {
                startCroping()
            } else {
                utils.showDialog(this)
            }
        }

        // Steps back to the previous saved question. On the first question it only shows a toast.
        findViewById<ImageView>(ViewIds.imgQuesBackward).setOnClickListener {
            if (currentPos > 0)
                prefillUI(currentPos - 1)
            else
                Toast.makeText(this, "Stop", Toast.LENGTH_SHORT).show()
        }

        // Steps forward. With 3 saved questions, position 1 opens saved question 2, position 2
        // (the last saved one) opens a blank new question through refreshUI, and position 3 only
        // shows a toast.
        findViewById<ImageView>(ViewIds.imgQuesForward).setOnClickListener {
            if (currentPos < questionList.size - 1)
                prefillUI(currentPos + 1)
            else if (currentPos < questionList.size)
                refreshUI()
            else
                Toast.makeText(this, "Stop", Toast.LENGTH_SHORT).show()
        }

        // A newly created tag is added to the selection. While 1 to 3 tags are selected, the
        // filter then moves to that tag's own granularity and parent and drops the search text, so
        // the refetch lists the level the new tag sits on.
        quizViewModel.respCreateQuizTagSuccess().observe(this) {
            if (it.data!!.isNotEmpty()) {
                selectedTags.add(it.data!![0])
                granularity = if (selectedTags.size > 0)
                    2
                else
                    1
                updateTags(selectedTags, 2, false)
            }
            if (selectedTags.isNotEmpty() && selectedTags.size < 4) {
                granularity = selectedTags[selectedTags.size - 1].granularity!!.also {
                    tagsFilterMap["granularity"] = it
                }
                val parentTagId = selectedTags[selectedTags.size - 1].parentTagId
                if (parentTagId != null)
                    tagsFilterMap["parentTagId"] = parentTagId
                else
                    tagsFilterMap.remove("parentTagId")
                tagsFilterMap.remove("tagValue")
                quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
            }
        }

        // Saves the question on screen. For "numeric" the typed answer replaces all options with
        // one correct option before validation. A non-blank body is always required, "mcq" and
        // "scq" need at least 2 options, and "numeric" needs exactly 1.
        findViewById<MaterialTextView>(ViewIds.btAddQuestion).setOnClickListener {
            if (type == 2) {
                var item = OptionsItem()
                item.value = findViewById<EditText>(ViewIds.etEnterSolution).text.toString()
                item.isCorrect = true
                optionsArray!!.clear()
                optionsArray!!.add(item)
            }
            if (findViewById<EditText>(ViewIds.etQuestion).text.isNotBlank()) {
                if (type != 2) {
                    if (optionsArray!!.size > 1) {
                        hideKeyboard(it)
                        addQuestion()
                    } else {
                        Toast.makeText(this, "Atleast 2 options are mandatory", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    if (optionsArray!!.size == 1) {
                        hideKeyboard(it)
                        addQuestion()
                    } else {
                        Toast.makeText(this, "Please enter correct answer", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "Question cannot be empty", Toast.LENGTH_SHORT).show()
            }
        }

        // Opens a navigation dialog over questionList; the choice made there is handled by
        // QuestionNavigationListener.
        findViewById<TextView>(ViewIds.tvQuestionCount).setOnClickListener {
            QuestionNavigationFragment(this, questionList, QuestionNavigationListener(this))
                .show(supportFragmentManager, "Question Navigation")
        }

        findViewById<Spinner>(ViewIds.spType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Spinner positions 0, 1 and 2 follow the order of typeList in
                    // setupTypeSpinner. addQuestion and refreshUI map them to "mcq", "scq" and
                    // "numeric", so the three lists must stay in the same order. prefillUI moves
                    // the spinner to a saved question's type, which keeps that question open.
                    if (position == type && currentPos < questionList.size) return
                    // A real type change switches between the option list and the single answer
                    // field. It then calls refreshUI, which drops whatever was entered and moves
                    // to a new question at the end of the list.
                    type = position
                    when (position) {
                        0 -> {
                            findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                            findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                            findViewById<MaterialTextView>(ViewIds.tvOptionsTitle).text = "Answer Options"
                            refreshUI()
                        }
                        1 -> {
                            findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                            findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                            findViewById<MaterialTextView>(ViewIds.tvOptionsTitle).text = "Answer Options"
                            refreshUI()
                        }
                        2 -> {
                            findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.GONE
                            findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.VISIBLE
                            findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.GONE
                            findViewById<MaterialTextView>(ViewIds.tvOptionsTitle).text = "Answer"
                            refreshUI()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    /**
     * Builds a ReqAddQuestion holding a single Question from the current screen and sends it
     * through manageQuestion; the reply comes back in the addQuestionSuccess observer. It stops
     * with a toast when no option is marked correct, after the tag ids and options have been
     * gathered but before anything is sent.
     */
    fun addQuestion() {

        var questions = ReqAddQuestion()
        questions.id = quizId
        questions.action = "add_question"

        var question = Question()

        // When currentPos points at a saved question the request becomes an edit and carries that
        // question's quizQuestionId and questionId.
        if (currentPos < questionList.size) {
            questions.action = "edit_question"
            question.quizQuestionId = questionList[currentPos].questionData?.quizQuestionId
            question.id = questionList[currentPos].questionData?.questionId
        }

        question.body = findViewById<EditText>(ViewIds.etQuestion).text.toString()

        var tags: ArrayList<Long> = arrayListOf()

        // Every selected tag must have an id, since each is read with !!.
        selectedTags.indices.forEach {
            tags.add(selectedTags[it].id!!)
        }

        var options: ArrayList<OptionsItem> = arrayListOf()

        // Correctness is checked over all options, blank ones included, but only options with text
        // are sent. Each option's value is read with !!, so none may be null.
        var isMarked = false
        optionsArray!!.forEach {
            if (it.isCorrect)
                isMarked = true
            if (it.value!!.isNotBlank()) {
                options.add(it)
            }
        }
        // Deleted saved options go after the live ones in the same list, each already flagged
        // delete by the adapter callback.
        deletedOptionsArray!!.forEach {
            options.add(it)
        }

        if (!isMarked) {
            Toast.makeText(this, "Select atleast one option", Toast.LENGTH_SHORT).show()
            return
        }

        question.options = options
        // The tags field is left unset when no tag is selected.
        if (tags.isNotEmpty())
            question.tags = tags

        when (type) {
            0 -> {
                question.type = "mcq"
            }
            1 -> {
                question.type = "scq"
            }
            2 -> {
                question.type = "numeric"
            }
        }

        // Difficulty maps to 1, 2 or 3 from the checked radio button; with none checked it keeps
        // the Question default.
        when (findViewById<RadioGroup>(ViewIds.rgAddDifficulty).checkedRadioButtonId) {
            R.id.rbAddEasy -> question.difficulty = 1
            R.id.rbAddMedium -> question.difficulty = 2
            R.id.rbAddHard -> question.difficulty = 3
        }
        question.orgId = Prefs.getString("my_organization", "")

        if (!tempMarking)
            question.markingScheme = markingScheme
        else
            question.markingScheme = tempMarkingScheme

        if (findViewById<EditText>(ViewIds.etSolution).text.isNotBlank())
            question.answerDescription = findViewById<EditText>(ViewIds.etSolution).text.toString()

        var questionArray: ArrayList<Question> = arrayListOf()
        questionArray.add(question)
        questions.questions = questionArray

        // Reports the save to analytics. The description becomes empty when none was entered, and
        // tags are sent as the list's text, for example "[12, 15]".
        sendDataToSegment(
            question.type!!,
            question.answerDescription ?: "",
            tags.toString(),
            question.difficulty.toString()
        )

        quizViewModel?.manageQuestion(questions)
    }

    /**
     * Handles only request code 1. The gallery chooser opens only when the first permission in the
     * result is write storage and it was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    EasyImage.openChooserWithGallery(this, "Select Your Image", 0)
                else
                    Toast.makeText(this, "Not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            intent.getSerializableExtra("TAG")
        }
    }

    /**
     * Both the header back button and system back ask first, and the screen closes only when the
     * dialog reports position 1.
     */
    override fun onBackPressed() {
        ConfirmationFragment("Are you sure you want to exit?", "Yes", "Cancel",
            object : EventListeners {
                override fun click(pos: Int) {
                    if (pos == 1) {
                        finish()
                    }
                }
            }).show(supportFragmentManager, "Confirmation")
    }

    /**
     * Launches the crop screen with guidelines on; its result comes back through onActivityResult.
     */
    fun startCroping() {
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    /**
     * typeList is only ever appended to, so this runs once, from onCreate. The order of the three
     * entries gives the spinner positions used for type.
     */
    fun setupTypeSpinner() {
        typeList.add("MCQ")
        typeList.add("SCQ")
        typeList.add("NUMERIC")
        var adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            typeList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spType).setAdapter(adapter)
    }

    /**
     * Builds the analytics event for a saved question. The quiz id here comes from preferences
     * under "quizid" with a default of 0, not from the quizId field.
     */
    fun sendDataToSegment(
        type: String,
        description: String,
        tags: String,
        difficulty: String
    ) {
        var map = HashMap<String, Any>()
        map["quiz_id"] = Prefs.getLong("quizid", 0).toString()
        map["course_id"] = courseId
        map["answer_Description_added"] = description
        map["tag_added_values"] = tags
        map["question_type"] = type
        map["difficulty_level"] = difficulty
        map["type"] = "add manually"

        utils.sendDataToSegment(map, "Quiz Start Adding Questions ", this)
    }

    /**
     * Resets the screen to a new, unsaved question placed after every saved one. It sets
     * currentPos to questionList.size, clears the text fields, options and tags, and refetches
     * top-level tags. It also rebuilds the option input for the current type and resets the
     * temporary marking scheme.
     */
    fun refreshUI() {

        currentPos = questionList.size

        findViewById<EditText>(ViewIds.etQuestion).text.clear()
        findViewById<EditText>(ViewIds.etSolution).text.clear()
        findViewById<EditText>(ViewIds.etEnterSolution).text.clear()

        optionsArray?.clear()

        // With 3 saved questions the header shows "Question 4" and the counter "Q4".
        findViewById<MaterialTextView>(ViewIds.tvQuesNo).text = "Question " + (questionList.size + 1)
        findViewById<TextView>(ViewIds.tvQuestionCount).text = "Q" + (questionList.size + 1)

        selectedTags.clear()
        availableTags.clear()
        originalTagsList.clear()
        findViewById<EditText>(ViewIds.etQuestion).requestFocus()

        // Tag state goes back to level 1 with no search text or parent, so the fetch below lists
        // top-level tags.
        granularity = 1
        tagsFilterMap["granularity"] = 1L
        tagsFilterMap.remove("tagValue")
        tagsFilterMap.remove("parentTagId")
        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)

        when (this.type) {
            0 -> {
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                // Since currentPos is now past the end, setOptionsAdapter starts with four empty
                // options.
                setOptionsAdapter()
            }
            1 -> {
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                setOptionsAdapter()
            }
            2 -> {
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.GONE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.GONE
                findViewById<EditText>(ViewIds.etEnterSolution).text.clear()
            }
        }
        findViewById<NestedScrollView>(ViewIds.cvAddQuestions).fullScroll(View.FOCUS_UP)

        tempMarking = false
        tempMarkingScheme = MarkingScheme()

        granularity = 1
        availableTags.clear()
        selectedTags.clear()

        // Both tag lists are rebound to fresh adapters, replacing entries 1 and 2 in
        // quizTagAdapterMap. updateTags later fills the selected-tags adapter from selectedTags.
        setTagsRv(availableTags, findViewById(ViewIds.rvAvailableQuizTags), 1)
        setTagsRv(originalTagsList, findViewById<RecyclerView>(ViewIds.rvSelectedQuizTags), 2)
    }

    /**
     * Loads the saved question at pos into the form. currentPos must be set first, because
     * setOptionsAdapter rebuilds the options from questionList[currentPos]. The question's type
     * string sets type and the visible inputs.
     */
    fun prefillUI(pos: Int) {

        currentPos = pos

        findViewById<EditText>(ViewIds.etQuestion).text.clear()
        findViewById<EditText>(ViewIds.etSolution).text.clear()
        findViewById<EditText>(ViewIds.etEnterSolution).text.clear()

        // The saved question must have a non-null options list, since it is read with !!.
        for (i in 0 until questionList[pos].questionData?.options!!.size) {
            optionsArray!!.add(questionList[pos].questionData?.options!![i])
        }

        findViewById<EditText>(ViewIds.etQuestion).setText(questionList[pos].questionData?.body)
        findViewById<EditText>(ViewIds.etSolution).setText(
            if (questionList[pos].questionData?.answerDescription != null) questionList[pos].questionData?.answerDescription else ""
        )
        findViewById<MaterialTextView>(ViewIds.tvQuesNo).text =
            "Question " + (pos + 1)
        findViewById<TextView>(ViewIds.tvQuestionCount).text = "Q" + (pos + 1)

        when (questionList[pos].questionData?.type!!) {
            "mcq" -> {
                type = 0
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                setOptionsAdapter()
                // The adapter is rebuilt from the saved options and then filled with this
                // question's data.
                quizCreateOptionsAdapter?.fillUI(questionList[pos]) ?: return
            }
            "scq" -> {
                type = 1
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.VISIBLE
                setOptionsAdapter()
                quizCreateOptionsAdapter?.fillUI(questionList[pos]) ?: return

            }
            "numeric" -> {
                type = 2
                findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.GONE
                findViewById<EditText>(ViewIds.etEnterSolution).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.btAddOption).visibility = View.GONE
                // A "numeric" question keeps its answer as the value of its first option, which is
                // shown in the answer field.
                if (questionList[pos].questionData?.options!!.isNotEmpty())
                    findViewById<EditText>(ViewIds.etEnterSolution).setText(
                        questionList[pos].questionData?.options?.get(0)!!.value
                    )
            }
            else -> {
                Log.i("jldn", "klsfnclzm")
            }
        }
        // Moves the spinner to the loaded type; the early return in onItemSelected keeps this from
        // resetting the form.
        findViewById<Spinner>(ViewIds.spType).setSelection(type)

    }

    /**
     * Creates fresh option lists and a new adapter for the current question. A saved question's
     * options are copied with indexId set to their server id and parentPosition set to their
     * index. A new question gets four blank options with indexIds 0, -1, -2 and -3. The adapter
     * callbacks below write edits back into optionsArray by position.
     */
    fun setOptionsAdapter() {
        optionsArray = ArrayList()
        deletedOptionsArray = ArrayList()
        if (currentPos < questionList.size)
            for (i in 0 until questionList[currentPos].questionData?.options!!.size) {
                var item = OptionsItem()
                item.id = questionList[currentPos].questionData?.options!![i].id
                item.indexId = questionList[currentPos].questionData?.options!![i].id!!
                item.value = questionList[currentPos].questionData?.options!![i].value
                item.isCorrect = questionList[currentPos].questionData?.options!![i].isCorrect
                item.parentPosition = i
                optionsArray!!.add(item)
            }
        if (optionsArray!!.isEmpty()) {
            for (i in 0 until 4) {
                var item = OptionsItem()
                item.indexId = 0L - i
                item.isCorrect = false
                optionsArray!!.add(item)
            }
        }
        quizCreateOptionsAdapter = QuizCreateOptionsAdapter(
            this,
            false,
            optionsArray!!,
            this.type,
            object : QuizAddActionListener {
                // Stores edited text at pos while keeping the option's correct flag. A positive id
                // is kept as both id and indexId; otherwise indexId becomes minus the position, so
                // an edit at position 2 of a new option gives -2.
                override fun addOption(pos: Int, body: String) {
                    var item = OptionsItem()
                    item.value = body
                    if (pos < optionsArray!!.size) {
                        item.isCorrect = optionsArray!![pos].isCorrect
                        if (optionsArray!![pos].id!! > 0) {
                            item.id = optionsArray!![pos].id
                            item.indexId = optionsArray!![pos].id!!
                        } else
                            item.indexId = 0L - pos
                        optionsArray!![pos] = item
                    } else {
                        item.id = optionsArray!![pos].id
                        item.indexId = 0L - pos
                        item.isCorrect = false
                        optionsArray!!.add(item)
                    }
                }

                override fun remove(pos: Int, body: String, isCorrect: Boolean) {

                }

                // Flips the correct flag of the option at pos. Nothing here clears the other
                // options' flags.
                override fun addIsCorrect(pos: Int) {
                    var item = optionsArray!![pos]
                    item.isCorrect = !item.isCorrect
                    optionsArray!![pos] = item
                }

                // Deletes only an option that has text or is marked correct. One with a positive
                // indexId is also kept in deletedOptionsArray so the save request can remove it.
                // The adapter is then given the shortened list.
                override fun delete(pos: Int) {
                    var item = optionsArray!![pos]
                    if (item.value!!.isNotBlank() || item.isCorrect) {
                        item.delete = true
                        optionsArray!![pos] = item
                        if (optionsArray!![pos].indexId > 0) {
                            deletedOptionsArray!!.add(item)
                        }
                        optionsArray!!.removeAt(pos)
                        quizCreateOptionsAdapter?.deleteItem(pos, optionsArray!!)
                    } else
                        Toast.makeText(
                            this@AddQuizQuestionsActivity,
                            "Option is already blank",
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }
        )
        findViewById<RecyclerView>(ViewIds.rvQuizOptions).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvQuizOptions).adapter = quizCreateOptionsAdapter
    }

    /**
     * type here is the list kind (1 for available, 2 for selected), not the question-type field.
     * The adapter is stored under that key, replacing any earlier one.
     */
    fun setTagsRv(
        dataItemList: List<com.talnenia.connect.quizrevamp.model.create.DataItem>?,
        recyclerView: RecyclerView,
        type: Int
    ) {

        // Flexbox lays the tags out in rows that wrap, aligned to the start.
        var manager = FlexboxLayoutManager(this, FlexDirection.ROW).also { it.justifyContent = JustifyContent.FLEX_START }
        recyclerView.layoutManager = manager
        val adapter = QuizTagAdapter(this,
            dataItemList, type,
            object : DualEventListeners {
                override fun click(pos: Int) {
                    // Tapping an available tag selects it only when nothing is selected yet, which
                    // moves granularity to 2.
                    if (type == 1) {
                        if (selectedTags.isEmpty()) {
                            selectedTags.add(availableTags[pos])
                            granularity = if (selectedTags.size > 0) {
                                2
                            } else 1
                            updateTags(selectedTags, 2, false)
                        }
                    } else {
                        // Tapping a selected tag empties the whole selection. With the selection
                        // empty, granularity falls back to 1 and top-level tags are fetched again.
                        selectedTags.removeAt(pos)
                        selectedTags.clear()
                        granularity = if (selectedTags.size > 0) {
                            2
                        } else 1

                        tagsFilterMap["granularity"] = granularity
                        tagsFilterMap.remove("tagValue")
                        if (granularity > 1)
                            tagsFilterMap["parentTagId"] = selectedTags[selectedTags.size - 1].id!!
                        else
                            tagsFilterMap.remove("parentTagId")
                        quizViewModel.fetchQuizTags(tagsFilterMap, false, false)
                    }
                }
            })
        quizTagAdapterMap[type] = adapter
        recyclerView.adapter = adapter
    }


    /**
     * Shows or hides the available-tags title and list based on list, and only when type is 1. It
     * then refreshes both adapters from availableTags and selectedTags whatever list was passed,
     * so both must already be registered.
     */
    fun updateTags(
        list: List<com.talnenia.connect.quizrevamp.model.create.DataItem>,
        type: Int,
        globalSearch: Boolean
    ) {
        if (list.isEmpty()) {
            if (type == 1) {
                findViewById<MaterialTextView>(ViewIds.tvAvailableTagsAdapter).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvAvailableQuizTags).visibility = View.GONE
            }
        } else {
            if (type == 1) {
                findViewById<MaterialTextView>(ViewIds.tvAvailableTagsAdapter).visibility = View.VISIBLE
                findViewById<RecyclerView>(ViewIds.rvAvailableQuizTags).visibility = View.VISIBLE
            }
        }

        quizTagAdapterMap[1]!!.updateItems(availableTags, globalSearch)
        quizTagAdapterMap[2]!!.updateItems(selectedTags, globalSearch)
    }
    /**
     * Closes the soft keyboard for the window holding view; it is called just before a question is
     * saved.
     */
    protected fun hideKeyboard(view: View) {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
