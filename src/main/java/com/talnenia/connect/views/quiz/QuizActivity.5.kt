package com.talnenia.connect.views.quiz

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqQuizQuestion
import com.talnenia.connect.model.quiz.RespQuizQuestions
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Fetches the quiz questions, groups them by subject or section and previews the first question.
// Used here, declared with the rest of the class:
//   var respQuizQuestions: RespQuizQuestions
//   val subjectIdList: ArrayList<String>
//   fun previewQuestion(pos: Int)
class QuizActivity : AppCompatActivity() {
    private var quizId: String = ""
    lateinit var subMap: HashMap<String, List<DataItem>>
    private val userService: UserService = ApiUtils.getUserService()

    val qIdList =  ArrayList<String>()
    lateinit var respData : List<DataItem>


    fun callQuizQuestionsApi() {
        // If no token is stored, a single space is used, so the header is still sent.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val reqQuizQuestion = ReqQuizQuestion()
        reqQuizQuestion.quizId = quizId
        userService.fetchQuizQuestions(token,reqQuizQuestion)
                .enqueue(object : Callback<RespQuizQuestions> {
                    override fun onFailure(call: Call<RespQuizQuestions>, t: Throwable) {
                        Log.i("failed", "failed")
                    }
                    override fun onResponse(call: Call<RespQuizQuestions>,response: Response<RespQuizQuestions>) {
                        // Only HTTP 200 is handled. Any other code, like onFailure, leaves all
                        // state untouched and previews nothing.
                        if(response.code() == 200){
                            respQuizQuestions = response.body()!!
                            respData = ArrayList()

                            // Question id -> body of the passage it belongs to
                            val passageQuestions : HashMap<String?, Any?> = HashMap()
                            // Items whose questions are null are standalone questions. Other items
                            // are passages: each child question is added in order, and a passage
                            // with an empty list adds nothing.
                            for(i in respQuizQuestions.data!!.indices){

                                if(respQuizQuestions.data!![i]!!.questions == null){
                                    (respData as ArrayList<DataItem>).add(respQuizQuestions.data!![i]!!)

                                    // qIdList keeps each id once, in first-seen order. It is never
                                    // cleared here, so ids from earlier responses stay.
                                    if(!qIdList.contains(respQuizQuestions.data!![i]!!.id!!)){
                                        qIdList.add(respQuizQuestions.data!![i]!!.id!!)
                                    }

                                }else{
                                    if(respQuizQuestions.data!![i]!!.questions!!.isNotEmpty()) {
                                        for (j in respQuizQuestions.data!![i]!!.questions!!.indices) {

                                            // Maps each child question id to its passage body, so
                                            // the passage can be shown alongside that question.
                                            passageQuestions[respQuizQuestions.data!![i]!!.questions!![j].id] =
                                                    respQuizQuestions.data!![i]!!.body

                                            (respData as ArrayList<DataItem>).add(
                                                    respQuizQuestions.data!![i]!!.questions!![j]
                                            )

                                            if(!qIdList.contains(respQuizQuestions.data!![i]!!.questions!![j].id!!)){
                                                qIdList.add(respQuizQuestions.data!![i]!!.questions!![j].id!!)
                                            }

                                        }
                                    }
                                }

                            }

                            // The grouping key is the section id when sectionType is set,
                            // otherwise the subject id. Both kinds of key share subMap, so a
                            // section and a subject with equal ids would merge.
                            for(item in respData.indices){
                                if (respData[item].sectionType == null){

                                    if(subMap[respData[item].subject!!._id!!]==null){
                                        val subList =  ArrayList<DataItem>()
                                        subList.add(respData[item])

                                        // When isSuffle is true, the group is reshuffled after
                                        // every append, so its final order is random rather than
                                        // response order.
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].subject!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].subject!!._id!!] = subList
                                        }

                                    }else{
                                        val ab =  ArrayList<DataItem>()
                                        val subList=  subMap[respData[item].subject!!._id!!] as ArrayList<DataItem>
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].subject!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].subject!!._id!!]= subList
                                        }
                                    }
                                }else{
                                    if(subMap[respData[item].sectionType!!._id!!] == null){

                                        val subList =  ArrayList<DataItem>()
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].sectionType!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].sectionType!!._id!!] = subList
                                        }
                                    }else{
                                        val ab =  ArrayList<DataItem>()
                                        val subList = subMap[respData[item].sectionType!!._id!!] as ArrayList<DataItem>
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].sectionType!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].sectionType!!._id!!] = subList
                                        }
                                    }
                                }
                            }

                            (respData as ArrayList<DataItem>).clear()

                            for (i in subjectIdList.indices){
                                // A group whose key is not in subjectIdList is dropped. A listed
                                // id with no group throws here.
                                val subList: List<DataItem> = subMap[subjectIdList[i]]!!
                                (respData as ArrayList<DataItem>).addAll(subList)
                            }

                            // Stored under this key so the passage for a question id can be read
                            // back later.
                            Hawk.put("passagequestion", passageQuestions)
                            // Must run after respData is rebuilt, because index 0 refers to the
                            // grouped order.
                            previewQuestion(0)
                        }
                    }
                })
    }

}
