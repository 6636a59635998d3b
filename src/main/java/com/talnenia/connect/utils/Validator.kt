package com.talnenia.connect.utils

import java.util.regex.Pattern

/** Input checks shared by the forms. */
object Validator {

    private val EMAIL = Pattern.compile(
        "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"
    )

    /** The same e-mail rule as the marketplace registration form. */
    fun checkEmailType(email: String): Boolean = EMAIL.matcher(email).matches()
}
