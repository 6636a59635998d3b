/*
 * Holds the chapters list that ReqAutoGenerate sends as its data.
 */
package com.talnenia.connect.quiz.model.create

class Datas {
    var chapters: List<ChaptersItem>? = null
}
