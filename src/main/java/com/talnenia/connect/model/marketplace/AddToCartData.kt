/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.talnenia.connect.model.marketplace

class AddToCartData {
}
