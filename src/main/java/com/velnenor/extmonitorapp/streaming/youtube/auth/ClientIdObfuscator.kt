/*
 * Recovers a string from a scrambled input in two steps: decrypt reorders the input's bytes by a
 * fixed position table, then encryptDecrypt XORs each character with a four-character repeating
 * key. The table has 45 entries, so the input must be at least 45 bytes or indexing throws; bytes
 * past index 44 are ignored.
 */
package com.velnenor.extmonitorapp.streaming.youtube.auth

import java.util.HashMap
import java.util.TreeMap

internal class ClientIdObfuscator(private val value: String? = null) {
    fun decrypt(str: String): String {
        val map = HashMap<Int, Byte>()
        val bytes = str.toByteArray()
        // Position 0 takes input byte 4, position 1 takes byte 39, and so on; the TreeMap then
        // puts the bytes in position order.
        shuffleMap.forEach { map[it.key] = bytes[it.value] }
        return encryptDecrypt(String(TreeMap(map).values.toByteArray()))
    }

    // XOR with a repeating key
    private fun encryptDecrypt(inputString: String): String {
        val key = charArrayOf('Y', 'J', 'P', 'K')
        val output = StringBuilder()
        val len = inputString.length
        for (i in 0 until len) {
            // The key index wraps every four characters, so character 5 is XORed with key[1].
            output.append((inputString[i].code xor key[i % key.size].code).toChar())
        }
        return output.toString()
    }

    // Position in the unscrambled string to index in the scrambled input
    private val shuffleMap = mapOf( 0 to 4
        , 1 to 39
        , 2 to 40
        , 3 to 33
        , 4 to 14
        , 5 to 25
        , 6 to 22
        , 7 to 41
        , 8 to 8
        , 9 to 17
        , 10 to 16
        , 11 to 43
        , 12 to 37
        , 13 to 11
        , 14 to 29
        , 15 to 21
        , 16 to 9
        , 17 to 6
        , 18 to 28
        , 19 to 34
        , 20 to 26
        , 21 to 0
        , 22 to 20
        , 23 to 12
        , 24 to 1
        , 25 to 18
        , 26 to 3
        , 27 to 38
        , 28 to 36
        , 29 to 31
        , 30 to 27
        , 31 to 35
        , 32 to 15
        , 33 to 30
        , 34 to 32
        , 35 to 5
        , 36 to 42
        , 37 to 44
        , 38 to 24
        , 39 to 13
        , 40 to 7
        , 41 to 2
        , 42 to 10
        , 43 to 23
        , 44 to 19
    )
}
