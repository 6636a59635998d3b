package com.talnenia.connect.download.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils

/** Reports the server prepares for download; each answer's message is the file's address. */
class DownloadRepository {
    fun downloadAssignmentReport(assignmentId: String) = ApiUtils.getUserService().downloadAssignmentReport(
        "Bearer " + Prefs.getString("token", " "),
        hashMapOf("assignmentId" to assignmentId, "orgId" to Prefs.getString("my_organization", ""))
    )
}
