/*
 * Converts between integers, characters and hex strings. Every multi-byte helper builds its output
 * from toHexByte, which yields two lowercase digits.
 */
package io.castle.highwind.android

import kotlin.math.pow

internal object HexEncoder {

    fun fromHex(hex: String): String {
        // Reads two digits at a time and turns each pair into the character with that code.
        // Example: "4142" gives "AB". An odd-length input ends with a one-digit chunk.
        return hex.chunked(2).fold(
            initial = "",
            operation = { acc, i -> "$acc${Character.toChars(i.toInt(16) and 0xFF)[0]}" }
        )
    }

    // toHexByte is specialized implementation for byte case
    fun toHexByte(i: Int): String {
        // Masking first and then keeping the last two characters gives 5 → "05", 255 → "ff" and
        // 256 → "00".
        val padded = "0${(i and 0xFF).toString(16)}"
        return padded.slice((padded.length - 2)..padded.lastIndex)
    }

    fun toHex(i: Int, size: Int = 0): String {
        var out = ""
        // Clamps i to the largest value that size bytes can hold. Example: toHex(70000, 2) is
        // limited to 65535 and gives "ffff".
        val maxNumber = minOf(2.0.pow(size * 8) - 1, i.toDouble()).toInt()
        var remaining = maxNumber
        // Bytes are prepended, so the output is big-endian. Example: 300 gives "01" + "2c".
        while (remaining > 0) {
            out = toHexByte(remaining) + out
            remaining = remaining.ushr(8)
        }

        val expected = size * 2
        if (expected > 0) {
            // Left-pads with zeros to exactly size bytes. Example: toHex(5, 3) gives "000005".
            while (out.length < expected) {
                out = "0$out"
            }
        }
        return out
    }

    // low nibble of each character as one hex digit
    fun charsToHexNibbles(input: String): String {
        return input.fold(
            initial = "",
            operation = { acc, char -> acc + (char.toInt() and 0x0f).toString(16) }
        )
    }

    // each value as a two-digit hex byte
    fun toHexArray(input: Array<Int>): String {
        var out = ""
        input.forEach { i ->
            out += toHexByte(i)
        }
        return out
    }
}
