package com.talnenia.connect.model.marketplace

/** Details of a book product; no screen reads its fields. */
class ProductBookDetails
