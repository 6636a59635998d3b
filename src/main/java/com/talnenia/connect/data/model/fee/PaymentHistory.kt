package com.talnenia.connect.data.model.fee

/** One fee payment: amount, ISO date and how it was paid (Cash, UPI, card ...). */
class PaymentHistory {
    var amount: Int = 0
    var date: String = ""
    var modeOfPayment: String = ""
}
