/*
 * Packs integers and dotted version strings into fixed-width hex, and XORs hex strings digit by
 * digit, through the shared codec instance.
 */
package io.castle.highwind.android

internal object CodecHolder {

    val codec = Codec()

    class Codec {

        private val MAX_UINT28 = 0x0fffffff

        // Emits four hex bytes, high byte first, and toHexByte keeps only the low 8 bits of each
        // shift. Example: 0x01234567 gives "01234567".
        fun encodeUInt28(value: Int): String {
            return HexEncoder.toHexByte(value.coerceIn(0, MAX_UINT28).shr(24)) +
                HexEncoder.toHexByte(value.shr(16)) +
                HexEncoder.toHexByte(value.coerceIn(0, MAX_UINT28).shr(8)) +
                HexEncoder.toHexByte(value)
        }

        fun encodeVersion(version: String): String {
            // The version needs at least three dot-separated numeric parts, or the destructuring
            // or the toInt call throws. Any extra parts are ignored.
            val (major, minor, build) = version.split(".")
            // Example: "2.3.4" gives 0x2000 | (1 shl 11 = 0x800) | (3 shl 6 = 0xC0) | 4 = 0x28C4,
            // written as "28c4". The masks leave 2 bits for major, 5 for minor and 6 for build.
            return HexEncoder.toHex(
                0x2000 or
                    ((major.toInt(10) - 1).shl(11) and 0b0001_1000_0000_0000) or
                    (minor.toInt(10).shl(6) and 0b0000_0111_1100_0000) or
                    (build.toInt(10) and 0b0000_0000_0011_1111),
                2
            )
        }

        // This works like xorEncode, but no leading character is dropped and the key is not
        // appended.
        fun xorHex(input: String, key: String): String {
            var j = 0
            return input.map {
                val x = it.toString().toInt(16)
                val y = key[j].toString().toInt(16)
                j = (j + 1).rem(key.length)
                (x xor y).toString(16)
            }.joinToString("")
        }

    }
}
