package com.talnenia.connect.model.marketplace

/** The institute's store packages (the dashboard's "courses you may like"). */
data class RespMarketPlaceProducts(val data: List<ProductData>? = null)
