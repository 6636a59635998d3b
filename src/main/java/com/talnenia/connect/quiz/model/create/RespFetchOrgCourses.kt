package com.talnenia.connect.quiz.model.create

/** The courses of the organisation, as the admin batch screens fetch them. */
typealias RespFetchOrgCourses = com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses
