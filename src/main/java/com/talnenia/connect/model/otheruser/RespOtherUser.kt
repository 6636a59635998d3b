package com.talnenia.connect.model.otheruser

import com.google.gson.annotations.SerializedName

class RespOtherUser(
    @SerializedName("personalData")
    var personalData: PersonalData? = null,
    @SerializedName("followers")
    var followers: String? = null,
    @SerializedName("batches")
    var batches: String? = null,
    @SerializedName("doubts")
    var doubts: Doubts? = null,
    @SerializedName("practice")
    var practice: Practice? = null,
    @SerializedName("challengeData")
    var challengeData: ChallengeData? = null
) {
    class PersonalData(
        @SerializedName("avatar")
        var avatar: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("following")
        var following: String? = null
    )

    class Doubts(
        @SerializedName("asked")
        var asked: String? = null,
        @SerializedName("answered")
        var answered: String? = null
    )

    class Practice(
        @SerializedName("practiceAttempted")
        var practiceAttempted: String? = null,
        @SerializedName("noOfquestions")
        var noOfquestions: String? = null
    )

    class ChallengeData(
        @SerializedName("challengeCreated")
        var challengeCreated: String? = null,
        @SerializedName("accepted")
        var accepted: String? = null
    )

}
