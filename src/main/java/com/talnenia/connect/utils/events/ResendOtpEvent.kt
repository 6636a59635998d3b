package com.talnenia.connect.utils.events

/** Asks for the one-time code to be sent again. */
class ResendOtpEvent
