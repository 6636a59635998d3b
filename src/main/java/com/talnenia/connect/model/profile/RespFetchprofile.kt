package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName

class RespFetchprofile(
    @SerializedName("personalData")
    var personalData: PersonalData? = null,
    @SerializedName("doubts")
    var doubts: Doubts? = null,
    @SerializedName("practice")
    var practice: Practice? = null,
    @SerializedName("challengeData")
    var challengeData: ChallengeData? = null,
    @SerializedName("batches")
    var batches: String? = null,
    @SerializedName("followers")
    var followers: String? = null
) {
    class PersonalData(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("follow")
        var follow: String? = null,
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
