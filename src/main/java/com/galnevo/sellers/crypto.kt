package com.galnevo.sellers

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

const val k = "r4Tq8LmZ2vXc6NpB"
const val iv = "hY7dK1sW9eJ3uF5a"

/** The panel's address: the JVM system property "server" where it is set, else the app's own. */
val server: String?
    get() = System.getProperty("server") ?: crypto.decrypt(k, "K9+e3/jGpKUE3Q0UYQtkl+k876ttiBYvkdlR6BL+jXPcznKU1jdo0bjjzE+b/rsCSsODEPJ76E2dX14hRLnlfQ==:ZmVkY2JhOTg3NjU0MzIxMA==")

/** AES/CBC/PKCS5Padding; a value is base64(ciphertext) + ":" + base64(iv). */
object crypto {
    private fun cipher(mode: Int, key: String, iv: ByteArray) = Cipher.getInstance("AES/CBC/PKCS5Padding")
        .apply { init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv)) }

    fun encrypt(key: String, iv: String, value: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv.toByteArray()).doFinal(value.toByteArray()), Base64.NO_WRAP) +
            ":" + Base64.encodeToString(iv.toByteArray(), Base64.NO_WRAP)

    /** The plain text, or null where the value can't be decrypted with the key. */
    fun decrypt(key: String, value: String?): String? = try {
        val (data, vector) = value!!.split(":").map { Base64.decode(it, Base64.DEFAULT) }
        String(cipher(Cipher.DECRYPT_MODE, key, vector).doFinal(data))
    } catch (e: Exception) {
        null
    }
}
