package com.talnenia.connect.admin.model.search

/** The search endpoints answer with the same rows the search list shows. */
typealias RespFetchStudentDetails = RespStudentDetailByPh
