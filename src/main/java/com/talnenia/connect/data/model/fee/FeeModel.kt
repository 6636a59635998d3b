package com.talnenia.connect.data.model.fee

/** The student's fee: total, paid so far and the payments made. */
class FeeModel {
    var details: Details = Details()

    class Details {
        var total: Int = 0
        var paid: Int = 0
        var paymentHistory: List<PaymentHistory> = emptyList()
    }
}
