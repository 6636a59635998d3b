package com.talnenia.connect.admin.views.batch.activity

import com.talnenia.connect.admin.model.batch.RespStudentsInBatch

/** The two tabs of a batch: its students and its faculty. Each setter replaces that tab's list in place. */
class UserList(
    val students: ArrayList<RespStudentsInBatch.User>,
    val faculty: ArrayList<RespStudentsInBatch.User>
) {
    fun setStudentList(list: List<RespStudentsInBatch.User>) {
        students.clear()
        students.addAll(list)
    }

    fun setFacultyList(list: List<RespStudentsInBatch.User>) {
        faculty.clear()
        faculty.addAll(list)
    }
}
