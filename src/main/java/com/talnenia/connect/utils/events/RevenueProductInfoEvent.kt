package com.talnenia.connect.utils.events

/** Units sold of a product in one period filter (Day, Week, ...); isChanged when the custom range changed. */
class RevenueProductInfoEvent(val filter: String, val unitsSold: Int, val productName: String?, val isChanged: Boolean)
