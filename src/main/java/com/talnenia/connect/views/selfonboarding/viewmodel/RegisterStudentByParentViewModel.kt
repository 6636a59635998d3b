package com.talnenia.connect.views.selfonboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/** Holds the parent's and the student's phone numbers for the registration of a student by a parent. */
class RegisterStudentByParentViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    val parentPhone = MutableLiveData<String>()
    val studentPhone = MutableLiveData<String>()

    fun setParentPhone(phone: String) {
        parentPhone.value = phone
    }

    fun setStudentPhone(phone: String) {
        studentPhone.value = phone
    }

    fun disposeElements() = disposables.clear()
}
