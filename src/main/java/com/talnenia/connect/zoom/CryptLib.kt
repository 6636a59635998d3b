package com.talnenia.connect.zoom

/** The meeting screens decrypt the meeting keys with the app's one decryption (see utils.CryptLib). */
typealias CryptLib = com.talnenia.connect.utils.CryptLib
