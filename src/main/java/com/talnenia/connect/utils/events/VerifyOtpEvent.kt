package com.talnenia.connect.utils.events

/** Asks to verify this one-time code. */
class VerifyOtpEvent(val otp: String)
