package com.talnenia.marketplace.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts a value the server sends encrypted, in the scheme the app's CryptLib reads: AES-256-CBC with the SHA-256 of
 * the key string, the text being Base64 of a 16-byte IV followed by the cipher text. An empty text stays empty.
 */
object CryptUtil {

    fun aesDecrypt(cipherText: String, key: String): String {
        if (cipherText.isEmpty()) return ""
        val bytes = Base64.decode(cipherText, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
        cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
