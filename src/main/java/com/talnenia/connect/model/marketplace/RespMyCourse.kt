package com.talnenia.connect.model.marketplace

/** The signed-in student's purchased courses, as the dashboard's "ongoing courses" row reads them. */
data class RespMyCourse(val data: Data? = null) {
    data class Data(val items: List<Item>? = null)
}
