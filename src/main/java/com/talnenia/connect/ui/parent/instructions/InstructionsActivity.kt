/*
 * Shows a quiz's instructions and duration, and once the student ticks the agreement box and taps
 * take-exam (or a TermsEvent with proceed arrives), decides whether to start a new attempt or
 * resume an earlier one, then opens the quiz screen. For ordinary quizzes checkQuizStatus asks the
 * server first. A resumable attempt leads to a dialog, while a fresh start goes through
 * newAttempt, which asks QuizFetchViewModel for an attempt id or the marketplace quiz. The
 * LiveData observers registered in onCreate then call beginNewAttempt or beginResumeAttempt,
 * depending on the resume flag. State passes through fields and Prefs keys such as attempt_id,
 * resume_attempt_id and quiz_timer, and the progress bar and main layout are swapped while
 * requests run.
 */
package com.talnenia.connect.ui.parent.instructions

import android.annotation.SuppressLint
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.model.quizmodel.ReqQuizStatus
import com.talnenia.connect.model.quizmodel.ReqResumeQuiz
import com.talnenia.connect.model.quizmodel.RespQuizStatus
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.TermsEvent
import com.talnenia.connect.views.quiz.MainQuizActivity
import com.talnenia.connect.views.quiz.QuizActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Takes its quiz data from intent extras and passes most of it on, unchanged, in the bundle given
 * to the quiz screen.
 */
class InstructionsActivity : AppCompatActivity() {
    private val toolbarHelper by inject<ToolbarHelper>()
    var quiz_Id: String = ""
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Only assigned inside the listener built by getQuizCompleteStatus, so reading it before that
     * listener fires throws UninitializedPropertyAccessException.
     */
    lateinit var dataSnap: DataSnapshot
    /**
     * Remaining time of a resumed attempt, handed on as quiz_timer. It comes from Firebase's
     * timeRemaning or from time minus the server's timeSpent; for example 180 minus 45 gives 135.
     */
    var qtime= 0L
    var quizName = ""
    private val utils: Utils by inject()
    var quizId = ""
    var time = 0L
    /**
     * Gates the take-exam action and the launch in both begin methods; when false the user is only
     * told to wait.
     */
    private var takeExamFlag = false
    /**
     * Read by the attempt observers to choose between beginResumeAttempt and beginNewAttempt;
     * newAttempt sets it to false before each request.
     */
    var resume  = false
    var qod = false
    var postListener: ValueEventListener? = null
    /**
     * Becomes true only once the Firebase listener has fired, so the removals guarded by it run
     * only after postListener has been assigned.
     */
    var firebasecall = false
    val userService: UserService =  ApiUtils.userService
    /**
     * Set when the user picks a new attempt in the dialog; it makes beginNewAttempt delete the
     * previous attempt's Firebase values.
     */
    var resume_new_attempt = false
    var fresh_new_attempt = false
    /**
     * Subject ids under the keys "physics", "chem" and "maths", used to sort resumed answers by
     * subject.
     */
    var maps: HashMap<String, Any> = HashMap<String, Any>()
    var is2021 = false
    var isOld = false
    /**
     * countHashMap, subjectNameMap and subjectIdList are not used here; they are only forwarded to
     * the quiz screen.
     */
    var countHashMap: HashMap<String, Any> = HashMap<String, Any>()
    var subjectNameMap: HashMap<String, String> = HashMap<String, String>()
    var subjectIdList: ArrayList<String> = ArrayList()
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions_actvity)
        // This flag can later be forced to true by beginResumeAttempt when the saved attempt's
        // pattern version is "2021".
        is2021 = intent.getBooleanExtra("is2021", false)
        is2021 = intent.getBooleanExtra("is2021", false)
        takeExamFlag = true
        // Each serializable extra replaces the field's empty default only when present, and the
        // casts are unchecked, so a wrong element type only fails where the value is used.
        if (intent.getSerializableExtra("jee_pattern_limit") != null ) {
             maps  = intent.getSerializableExtra("jee_pattern_limit") as HashMap<String, Any>
        }
        if (intent.getSerializableExtra("quizcountmap") != null ) {
            countHashMap  = intent.getSerializableExtra("quizcountmap") as HashMap<String, Any>

        }
        if (intent.getSerializableExtra("quizsubjectmap") != null ) {
            subjectNameMap  = intent.getSerializableExtra("quizsubjectmap") as HashMap<String, String>

        }
        if (intent.getSerializableExtra("quizsubjectlist") != null ) {
            subjectIdList  = intent.getSerializableExtra("quizsubjectlist") as ArrayList<String>

        }
        if (intent.getSerializableExtra("isold") != null ) {
            isOld  = intent.getSerializableExtra("isold") as Boolean

        }
        // For "qod" only the quiz id is taken and the instruction text is left alone. Any other
        // non-blank value skips both the qod setup and the instruction block.
        if (!intent.getStringExtra("startedby").isNullOrBlank()) {
            if (intent.getStringExtra("startedby").equals("qod")) {
                qod = true
                quiz_Id = intent.getStringExtra("quiz_id")!!
            }
        }
        else {

            // Each line is followed by the platform line separator, so ["A","B"] becomes "A\nB\n".
            // The quiz_ins extra is required here; a missing one throws.
            var instruction = ""
            val instructionArray: ArrayList<String> = intent.getStringArrayListExtra("quiz_ins")!!

            for(qins_i in instructionArray) {
                instruction = instruction + qins_i + System.getProperty("line.separator")
            }
            findViewById<TextView>(ViewIds.instruction_text).text = instruction

            quiz_Id = intent.getStringExtra("quiz_id")!!
            quizName = intent.getStringExtra("quiz_name")!!
            quizId = intent.getStringExtra("quiz_id")!!
            // Marketplace quizzes keep their content id for newAttempt, and the quiz is fetched by
            // id so the duration observer can update time.
            if (intent.getIntExtra("IS_MARKET_PLACE_CALL", 0) == 1){
                marketplaceContentId = intent.getStringExtra("CONTENT_ID") as String
                Prefs.putString("current_quiz_id",quiz_Id)
                quizFetchViewModel.fetchQuizById(quizId)

            }
            // Under three characters counts as no instructions. An empty list gives "" and a
            // single "A" gives "A\n" (length 2), and both hide the layout.
            if(instruction.length < 3){
                findViewById<LinearLayout>(ViewIds.instructionLayout).visibility = View.GONE
            }
        }


        // Read again for every path, so a missing quiz_id throws even for qod launches.
        quiz_Id = intent.getStringExtra("quiz_id")!!

        quizId = quiz_Id
        // Defaults to 180 when the extra is absent; the quiz fetch observer may replace it later.
        time = intent.getLongExtra("duration", 180L)

        findViewById<TextView>(ViewIds.duration_text).text =  "$time Minutes"
        findViewById<TextView>(ViewIds.tvTestHeading).text = quizName
        // Nothing happens unless the checkbox is ticked. The qod path skips the status check and
        // goes straight to newAttempt.
        findViewById<LinearLayout>(ViewIds.takeExamRipple).setOnClickListener {

            if(findViewById<CheckBox>(ViewIds.cb).isChecked) {

                if (qod) {

                    Prefs.putString("quiz_id", quizId)
                    findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                        newAttempt()
                }
                else {
                    // Ordinary quizzes let checkQuizStatus pick new or resume, and the main layout
                    // is hidden behind the progress bar while it runs.
                    if (takeExamFlag) {
                        Prefs.putString("quiz_id", quizId)
                        checkQuizStatus()
                        findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                    } else {
                        utils.showMessage("Please wait")
                    }
                }
            }

        }
        // A fetched quiz overrides both the duration shown and the duration later passed to the
        // quiz screen.
        val quizLiveData = quizFetchViewModel.quizResult()
        quizLiveData.observe(this, Observer { quiz ->
            time = quiz.quiz.duration
            findViewById<TextView>(ViewIds.duration_text).text = "${quiz.quiz.duration} Minutes"
        })
        // Answer to getAttemptId. The id is stored as both attempt_id and feedbackid before the
        // quiz screen is opened.
        quizFetchViewModel.attemptId().observe(this, Observer { attemptId ->
            if (attemptId != null) {
                Prefs.putString("attempt_id",attemptId)
                Prefs.putString("current_quiz_id",quiz_Id)
                Prefs.putString("feedbackid",attemptId)
                takeExamFlag = true
                if (resume) {
                    beginResumeAttempt()
                }
                else {
                    beginNewAttempt()
                }

            }
        })


        // Puts the instructions back so the student can try again; a null message would throw on
        // the !!.
        quizFetchViewModel.attemptIdError().observe(this, Observer { errorMessage ->
            utils.showError(errorMessage!!)
            findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
        })
        findViewById<ImageView>(ViewIds.btBack).setOnClickListener {
            super.onBackPressed()
        }

        // Answer to the marketplace getQuiz call. The attempt id is saved only when the response
        // is non-null, but the launch goes ahead either way.
        quizFetchViewModel.attemptQuizLiveData.observe(this, Observer { attemptQuizResponse ->
            if (attemptQuizResponse != null){
                Prefs.putString("attempt_id",attemptQuizResponse.attemptId)
            }
                takeExamFlag = true
                if (resume) {
                    beginResumeAttempt()
                }
                else {
                    beginNewAttempt()
                }

        })

        quizFetchViewModel.attemptQuizErrorLiveData.observe(this, Observer {
            Toast.makeText(this, "unable to create new attempt!", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
        })



    }
    var marketplaceContentId = ""
    /**
     * Reads active-attempts/qid/userId/0 through FirebaseHelper.ref. If an attempts flag is
     * present, it saves timeRemaning as quiz_timer and qtime, and attemptId as resume_attempt_id.
     * It then shows the resume dialog when the flag is true, or the incomplete-attempt dialog when
     * it is false. With no flag it starts a fresh attempt. addValueEventListener keeps the
     * listener firing on every change until setDialogBox or onDestroy removes it.
     */
    fun getQuizCompleteStatus(qid: String) {
        val userId = Prefs.getString("user_id","")
         postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                firebasecall = true
                dataSnap = dataSnapshot
                if (dataSnapshot.child("active-attempts").child(qid).child(userId).child("0").child("attempts").value != null) {
                    val status = dataSnap.child("active-attempts").child(qid).child(userId).child("0").child("attempts").value
                    // Firebase returns whole numbers as Long, and the casts need timeRemaning to
                    // be numeric and attemptId a string or null; other types throw
                    // ClassCastException.
                    Prefs.putLong("quiz_timer",dataSnapshot.child("active-attempts").child(qid).child(userId).child("0").child("timeRemaning").value as Long)
                    Prefs.putString("resume_attempt_id",dataSnapshot.child("active-attempts").child(qid).child(userId).child("0").child("attemptId").value as String?)
                    qtime = dataSnapshot.child("active-attempts").child(qid).child(userId).child("0").child("timeRemaning").value as Long
                    if (status as Boolean) {
                        setDialogBox("Resume attempt from where you left.", "Yes", "Start New Attempt")
                    }
                    else{
                        setDialogBox("Your previous attempt was incomplete, please contact your admin to resume.","ok","Start New attempt")
                    }
                }
                else{
                    fresh_new_attempt = true
                    newAttempt()
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(ContentValues.TAG, "loadPost:onCancelled", databaseError.toException())
            }
        }
        FirebaseHelper.ref.addValueEventListener(postListener as ValueEventListener)
    }

    /**
     * Restores the instructions, detaches the Firebase listener if it has fired, and shows a
     * dialog that cannot be dismissed by tapping outside. The positive button does something only
     * when its label is exactly "Yes", so an "ok" button just closes the dialog. The negative
     * button always starts a new attempt and flags the old Firebase values for deletion.
     */
    fun setDialogBox(content:String, button_one:String, button_two: String){

        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
        if (firebasecall)
            FirebaseHelper.ref.removeEventListener(postListener!!)

        builder.setMessage(content)
                .setCancelable(false)
                .setPositiveButton(button_one) {
                    dialog, id ->
                    if (button_one == "Yes") {
                        findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                        resumeAttempt()
                    }

                }
                .setNegativeButton(button_two) {
                    dialog, id ->
                    resume_new_attempt = true
                    findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                    newAttempt()
                    Toast.makeText(this,"New Attempt clicked", Toast.LENGTH_SHORT).show()

                }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Marketplace calls request the quiz by content id, and the answer arrives on
     * attemptQuizLiveData. Others request an attempt id, which arrives on attemptId. Both then
     * lead to beginNewAttempt because resume is set to false.
     */
    fun newAttempt(){
        if (intent.getIntExtra("IS_MARKET_PLACE_CALL", 0) == 1){
            quizFetchViewModel.getQuiz(marketplaceContentId)
            resume = false
        }
        else{
            quizFetchViewModel.getAttemptId(quiz_Id)
            resume = false
        }

    }

    /**
     * Depends on resume_attempt_id and quiz_timer having already been saved by checkQuizStatus or
     * the Firebase listener.
     */
    fun resumeAttempt(){
        beginResumeAttempt()

    }

    fun startQod() {
        intent.getStringExtra("quiz_id")
    }


    /**
     * Runs one ping as a child process and waits for it, so it blocks the calling thread. Only an
     * exit code of 0 counts as connected, and any exception gives false.
     */
    fun internetIsConnected(): Boolean {
        return try {
            val command = "ping -c 1 google.com"
            Runtime.getRuntime().exec(command).waitFor() == 0
        } catch (e: Exception) {
            false
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        if (firebasecall)
            FirebaseHelper.ref.removeEventListener(postListener!!)
    }

    /**
     * Registering in onStart and unregistering in onStop means eventTerm is delivered only while
     * the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTerm(event: TermsEvent) {
        if (event.proceed) {
            if (qod) {

                Prefs.putString("quiz_id", quizId)
                findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                    newAttempt()
            }
            else {
                if (takeExamFlag) {
                    Prefs.putString("quiz_id", quizId)
                    checkQuizStatus()
                    findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.GONE
                } else {
                    utils.showMessage("Please wait")
                }
            }
        }
    }
    /**
     * Posts the organisation and quiz id with a bearer token. A false status starts a new attempt.
     * A true status saves the attempt id and remaining time, then offers resume when isResume is
     * true, shows the incomplete-attempt dialog when it is false and an attempt id exists, and
     * opens a new attempt directly when isResume is null.
     */
    fun checkQuizStatus(){
        val req = ReqQuizStatus()
        req.orgId = Prefs.getString("my_organization","")
        req.quizId = quizId
        val token = "Bearer "+ Prefs.getString("token", " ")
        userService.getQuizStatus(token,req).enqueue(object : Callback<RespQuizStatus>{
            override fun onFailure(call: Call<RespQuizStatus>, t: Throwable) {
                Log.i("failed","failed")
                // The instructions come back, so the student can take the exam again.
                utils.showError("Could not start the quiz, please try again")
                findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
            }
            override fun onResponse(call: Call<RespQuizStatus>, response: Response<RespQuizStatus>) {
                // Only a 200 response is acted on. Other codes are handled as a failure.
                if (response.code() != 200) onFailure(call, HttpException(response))
                if (response.code() == 200 ) {
                    val res = response.body()
                    // A missing body or status throws here.
                    if (!res!!.status!!) {
                        newAttempt()
                    }
                    else{
                        if ( !res.attemptId.isNullOrBlank())
                            Prefs.putString("resume_attempt_id",res.attemptId)
                            // Remaining time is the quiz duration minus the time already spent;
                            // for example a duration of 180 with 45 spent gives 135, saved as
                            // quiz_timer.
                            qtime = res.timeSpent!!.toLong()
                            qtime = time - qtime
                            Prefs.putLong("quiz_timer",qtime)
                            if (res.isResume!= null) {
                                if (res.isResume!!) {
                                    setDialogBox("Resume attempt from where you left.", "Yes", "Start New Attempt")
                                } else {
                                    if (!res.attemptId.isNullOrBlank()) {
                                        setDialogBox("Your previous attempt was incomplete, please contact your admin to resume.", "ok", "Start New attempt")
                                    }
                                }
                            }
                            else
                            {
                                beginNewAttempt()
                            }
                    }
                    Prefs.getString("user_id","")
                }
            }

        })
    }
        /**
         * Builds the quiz bundle and picks MainQuizActivity when isOld is set, otherwise
         * QuizActivity. Finishing afterwards removes this screen from the back stack.
         */
        fun beginNewAttempt(){
        if (takeExamFlag){
            val bundle = Bundle()
            bundle.putString("quiz_id", quizId)
            Log.i("qtime",time.toString())

            bundle.putLong("duration",time)
            bundle.putSerializable("jee_pattern_limit", maps)
            bundle.putBoolean("is2021",is2021)
            bundle.putSerializable("quizcountmap", countHashMap)
            bundle.putSerializable("quizsubjectmap", subjectNameMap)
            bundle.putSerializable("quizsubjectlist", subjectIdList)
            if (isOld)
            utils.startNewActivity(this, bundle, MainQuizActivity::class.java)
            else utils.startNewActivity(this, bundle, QuizActivity::class.java)
            findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
            // Only after the student picked a new attempt in the dialog are the previous attempt's
            // Firebase values deleted.
            if (resume_new_attempt){
                FirebaseHelper.deleteQuizValuesonFirebase(quizId,Prefs.getString("user_id",""))
            }
            finish()
        }else{
            utils.showMessage("Please wait")
        }
    }


    /**
     * Moves resume_attempt_id into attempt_id and fetches the saved responses for it. It collects
     * every answered question id and, for pattern version "2021", also sorts them by subject. It
     * then opens the quiz screen with qtime as quiz_timer.
     */
    fun beginResumeAttempt(){
        val token = "Bearer "+ Prefs.getString("token", " ")
        val res= ReqResumeQuiz()
        res.attemptId = Prefs.getString("resume_attempt_id","")
        Prefs.putString("attempt_id",Prefs.getString("resume_attempt_id",""))
        Prefs.putString("current_quiz_id",quiz_Id)
        res.userId = Prefs.getString("user_id","")
        val options = userService.getResumeAttemptResponse(token, res)
        Toast.makeText(this,"Loding PLease wait", Toast.LENGTH_SHORT).show()
        // These lists are new on each call and filled inside the callback before the bundle is
        // built.
        val phynumerals: ArrayList<String> = ArrayList()
        val chemnumerals: ArrayList<String> = ArrayList()
        val mathsnumerals: ArrayList<String> = ArrayList()
        val answeredList: ArrayList<String> = ArrayList()
        options.enqueue(object : Callback<List<RespResumeQuiz>> {
            override fun onFailure(call: Call<List<RespResumeQuiz>>, t: Throwable) {
                Toast.makeText(this@InstructionsActivity, "Network Failure!!", Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<List<RespResumeQuiz>>, response: Response<List<RespResumeQuiz>>) {
                if (response.code() != 200) onFailure(call, HttpException(response))
                if(response.code() == 200) {
                    // The body's runtime type must be an ArrayList; a null body throws.
                    val resumeAttemptResponse = response.body() as ArrayList<RespResumeQuiz>
                    if (resumeAttemptResponse.size > 0) {
                        val attemptedQuestions = resumeAttemptResponse[0].responses ?: emptyList()
                        var i = 0
                        val id = resumeAttemptResponse[0].jeePatternVersion
                        // A response whose subjectId equals maps["chem"] lands in chemnumerals.
                        // One matching none of the three keys appears only in answeredList. With
                        // no responses, is2021 keeps its intent value.
                        while (i < attemptedQuestions.size) {
                            answeredList.add("${attemptedQuestions[i]!!.questionId}")
                            if (id == "2021"){
                                if (attemptedQuestions[i]!!.subjectId == maps["physics"] ){
                                    phynumerals.add(attemptedQuestions[i]!!.questionId!!)
                                }
                                else if (attemptedQuestions[i]!!.subjectId == maps["chem"] ){
                                    chemnumerals.add(attemptedQuestions[i]!!.questionId!!)
                                }
                                else if (attemptedQuestions[i]!!.subjectId == maps["maths"] ){
                                    mathsnumerals.add(attemptedQuestions[i]!!.questionId!!)
                                }
                                is2021 = true
                            }
                            i += 1
                        }

                    }
                    if (takeExamFlag){
                        val bundle = Bundle()

                          Prefs.putBoolean("false",true)


                        bundle.putString("quiz_id", quizId)
                        bundle.putLong("duration",time)
                        bundle.putString("false","true")
                        bundle.putSerializable("option_list", resumeAttemptResponse)
                        bundle.putSerializable("answered_list", answeredList)
                        bundle.putLong("quiz_timer",qtime)
                        bundle.putSerializable("phynumeralsarray", phynumerals)
                        bundle.putSerializable("chemnumeralsarray", chemnumerals)
                        bundle.putSerializable("mathsnumeralsarray", mathsnumerals)
                        bundle.putBoolean("is2021",is2021)
                        bundle.putSerializable("quizcountmap", countHashMap)
                        bundle.putSerializable("quizsubjectmap", subjectNameMap)
                        bundle.putSerializable("quizsubjectlist", subjectIdList)
                        // Sets feedbackid to the resumed attempt, as the attempt-id observer does
                        // for new attempts.
                        Prefs.putString("feedbackid", Prefs.getString("resume_attempt_id",""))
                        if (isOld)
                        utils.startNewActivity(this@InstructionsActivity, bundle, MainQuizActivity::class.java)
                        else utils.startNewActivity(this@InstructionsActivity, bundle, QuizActivity::class.java)
                        finish()
                    }else{
                        utils.showMessage("Please wait")
                    }
                    findViewById<ProgressBar>(ViewIds.progressbar).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.ll_main).visibility = View.VISIBLE
                }
            }
        })
    }

}
