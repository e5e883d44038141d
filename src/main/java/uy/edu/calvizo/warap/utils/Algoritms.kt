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
            val hexColor = StringBuilder()

            for (i in bytes.indices) {
                // The mask turns the signed byte into 0..255, for example -1 becomes "ff".
                var hsh = Integer.toHexString(0xFF and bytes[i].toInt())
                // Pads to two digits, for example 0x0a gives "0a".
                while (hsh.length < 2)
                    hsh = "0$hsh"
                hexColor.append(hsh)
            }

            return hexColor.toString()
        } catch (e: NoSuchAlgorithmException) {
            Log.e("MD5", "md5() NoSuchAlgorithmException: " + e.message)
        }

        // Only reached when MD5 is unavailable.
        return ""
    }
}
