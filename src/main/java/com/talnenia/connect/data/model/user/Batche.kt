package com.talnenia.connect.data.model.user

/** A batch the user belongs to, as the batch pickers and home screens list it. */
class Batche {
    var id: String = ""
    var name: String = ""
    override fun toString() = "Batche(id=$id, name=$name)"
}
