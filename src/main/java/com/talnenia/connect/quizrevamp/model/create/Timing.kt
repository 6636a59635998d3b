package com.talnenia.connect.quizrevamp.model.create

/** The start and end a batch group's timing row shows. */
class Timing {
    var start_time: TimingMetaData? = null
    var end_time: TimingMetaData? = null
}
