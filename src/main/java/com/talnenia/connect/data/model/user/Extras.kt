/*
 * Holds optional profile fields; each starts null, so any detail the server omits stays null.
 */
package com.talnenia.connect.data.model.user

/** The user's optional profile details. */
class Extras {
    var avatar: String? = null
    var state: String? = null
    var city: String? = null
    var email: String? = null
    var address: String? = null
    var fathersName: String? = null
    var parentPhone: String? = null
}
