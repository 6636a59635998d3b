package com.talnenia.connect.data.model.user

/** The signed-in user's profile with the counts shown on the profile screen. */
class Profile {
    var _id: String = ""
    var name: String = ""
    var phone: String? = null
    var email: String? = null
    var completedProfile: Boolean? = null
    var extras: Extras = Extras()
    var organisations: List<Organisation> = emptyList()
    var attempts: Int = 0
    var doubts: Int = 0
    var answers: Int = 0
}
