package com.talnenia.connect.utils.events

/** The user's answer to the terms: proceed or not. */
class TermsEvent(val proceed: Boolean)
