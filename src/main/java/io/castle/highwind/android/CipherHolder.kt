/*
 * Applies XOR to strings of hex digits, one digit at a time, through the single shared scrambler
 * instance. Each method cycles through its key digit by digit, and every input character must be a
 * hex digit or toInt(16) throws.
 */
package io.castle.highwind.android

internal object CipherHolder {

    val scrambler = Cipher()

    class Cipher {

        fun xorEncode(payload: String, key: String): String {
            // The first payload character is dropped before the XOR, and the key is appended after
            // it. Example: payload "0a3" with key "f" gives "5c" + "f" = "5cf".
            val data = payload.substring(1)

            var j = 0
            return data.map { char ->
                val x = char.toString().toInt(16)
                val y = key[j].toString().toInt(16)
                j = (j + 1) % key.length

                (x xor y).toString(16)
            }.joinToString("") + key
        }

        fun scrambleKey(uuid: String, rawSize: Int, positionHex: Char, payload: String): String {
            var j = 0
            // uuid must hold at least rawSize characters, or substring throws.
            val key = uuid.substring(0, rawSize)
            val position = positionHex.toString().toInt(16)
            val keyCharArray = key.toList()
            val count = keyCharArray.size
            // The key is rotated left by the position digit modulo its length.
            var pos = position % count
            if (pos > count) {
                pos = count
            }

            val firstpart = keyCharArray.slice(0 until pos)
            val secondpart = keyCharArray.slice(pos until count)
            val thirdpart = keyCharArray.slice((pos + count) until count)

            // Example: key "abcd" with positionHex '6' gives pos 6 % 4 = 2, so the rotated key is
            // "cdab".
            val rotatedKey = (secondpart + (firstpart + thirdpart)).joinToString("")

            // Unlike xorEncode, nothing is dropped or appended here, so the result has the same
            // length as payload.
            return payload.map { char ->
                val x = char.toString().toInt(16)
                val y = rotatedKey[j].toString().toInt(16)
                j = (j + 1) % rotatedKey.length

                (x xor y).toString(16)
            }.joinToString("")
        }
    }
}
