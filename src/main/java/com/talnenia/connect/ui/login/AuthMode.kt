package com.talnenia.connect.ui.login

/** How the user identifies on the login screens: by e-mail or by phone number; NONE until the input tells. */
enum class AuthMode {
    NONE,
    EMAIL,
    PHONE
}
