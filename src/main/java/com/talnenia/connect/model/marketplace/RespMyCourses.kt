package com.talnenia.connect.model.marketplace

/** The signed-in user's purchased courses and products; data is null when there are none to show. */
data class RespMyCourses(
    val data: MyCoursesData?
) {
    data class MyCoursesData(val items: List<Item>?)
}
