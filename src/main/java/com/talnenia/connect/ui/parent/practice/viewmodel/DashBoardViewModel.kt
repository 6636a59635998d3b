/*
 * Each loader starts one repository request through deliver and writes its result or error message
 * into LiveData that screens observe. Batch courses have their own public result and error fields.
 * The course, subject and sub-topic loaders share one error stream, so an observer of subjectError
 * cannot tell which of them failed. All four loaders pass calls to deliver, and onCleared hands it
 * to cancelAll.
 */
package com.talnenia.connect.ui.parent.practice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.courses.Subject
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.repository.PracticeRepository
import com.talnenia.connect.data.repository.cancelAll
import com.talnenia.connect.data.repository.deliver
import com.talnenia.connect.model.course.RespBatchWiseCourse
import com.talnenia.connect.model.practice.subtopic.RespSubTopic
import retrofit2.Call

/** Practice material for the student: courses of a batch or of the user, subjects of a course, sub-topics. */
class DashBoardViewModel(private val repository: PracticeRepository) : ViewModel() {
    private val calls = mutableListOf<Call<*>>()
    /**
     * Public and mutable, while the other results are exposed read-only through the accessor
     * functions below.
     */
    val courseBatchResult = MutableLiveData<RespBatchWiseCourse>()
    val courseBatchError = MutableLiveData<String?>()
    private val courses = MutableLiveData<UserCourses>()
    private val subjects = MutableLiveData<List<Subject>>()
    private val subtopics = MutableLiveData<RespSubTopic>()
    /**
     * Shared by the course, subject and sub-topic loaders.
     */
    private val error = MutableLiveData<String>()

    fun courseResultData(): LiveData<UserCourses> = courses
    fun subjectResultData(): LiveData<List<Subject>> = subjects
    fun subtopicResultData(): LiveData<RespSubTopic> = subtopics
    /**
     * Despite its name, this also reports course and sub-topic failures.
     */
    fun subjectError(): LiveData<String> = error

    /**
     * Success and failure go to courseBatchResult and courseBatchError, not to the shared error.
     */
    fun getBatchWiseCourseList(batchId: String) {
        repository.getBatchWiseCourseList(batchId).deliver(calls, { courseBatchResult.value = it },
            { courseBatchError.value = it })
    }

    fun getCoursesFromServer() {
        repository.getCourses().deliver(calls, { courses.value = it }, { error.value = it })
    }

    fun getSubjectList(courseId: String) {
        repository.getSubjectList(courseId).deliver(calls, { subjects.value = it }, { error.value = it })
    }

    fun getSubtopicListData(chapterId: String) {
        repository.getSubtopics(chapterId).deliver(calls, { subtopics.value = it }, { error.value = it })
    }

    /**
     * Hands every request started here to cancelAll when the model is cleared.
     */
    override fun onCleared() = calls.cancelAll()
}
