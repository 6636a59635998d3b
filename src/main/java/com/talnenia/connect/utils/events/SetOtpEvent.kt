package com.talnenia.connect.utils.events

/** A one-time code read from an SMS. */
class SetOtpEvent(val otp: String)
