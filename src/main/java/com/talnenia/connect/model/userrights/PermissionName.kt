package com.talnenia.connect.model.userrights

/** The permission keys of RespUserRights that the homes switch features by (compared upper-cased by name). */
enum class PermissionName {
    CHAT_MESSAGING, ZOOM_LECTURE, ASK_DOUBT, DASHBOARD, PRACTICE, QUIZ, STORE
}
