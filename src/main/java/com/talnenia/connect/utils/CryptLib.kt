package com.talnenia.connect.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the values the server sends encrypted (meeting keys, start links, stream links): AES-256 in CBC mode with
 * PKCS#5 padding, the key being the SHA-256 of the shared key string, and the text Base64 of a random 16-byte IV
 * followed by the cipher text.
 */
class CryptLib {

    fun decryptCipherTextWithRandomIV(cipherText: String, key: String): String {
        val bytes = Base64.decode(cipherText, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, IV_LENGTH))
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }

    private fun secretKey(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    private companion object {
        const val IV_LENGTH = 16
    }
}
