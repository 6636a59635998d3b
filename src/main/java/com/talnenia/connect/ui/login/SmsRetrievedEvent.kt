/*
 * Immutable data holder wrapping a nullable Intent, compared by value.
 */
package com.talnenia.connect.ui.login

import android.content.Intent

data class SmsRetrievedEvent(val intent: Intent?)
