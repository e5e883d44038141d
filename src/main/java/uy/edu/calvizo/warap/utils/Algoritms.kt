/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters for each byte.
 */
package uy.edu.calvizo.warap.utils

import android.util.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Algoritms {

    fun getMD5(text: String): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(text.toByteArray())

            val bytes = md5.digest()
            val hex = StringBuilder()

            for (i in bytes.indices) {
                // Masking with 0xFF makes byte -1 give ff, not ffffffff; the loop pads small
                // values, so 10 becomes 0a.
                var byteHex = Integer.toHexString(0xFF and bytes[i].toInt())
                while (byteHex.length < 2)
                    byteHex = "0$byteHex"
                hex.append(byteHex)
            }

            return hex.toString()
        } catch (e: NoSuchAlgorithmException) {
            Log.e("MD5", "md5() NoSuchAlgorithmException: " + e.message)
        }

        // Reached only when MD5 is unavailable.
        return ""
    }
}
