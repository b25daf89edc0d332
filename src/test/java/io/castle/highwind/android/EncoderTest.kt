/*
 * Pins HexEncoder, the codec and the scrambler to fixed input and output pairs, with the clamping
 * and failure cases next to the plain ones.
 */
package io.castle.highwind.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class EncoderTest {

    @Test
    fun hexConversion() {
        // Only the low byte of 300 (0x12c) is kept.
        assertEquals("2c", HexEncoder.toHexByte(300))
        assertEquals("00012c", HexEncoder.toHex(300, 3))
        assertEquals("AB", HexEncoder.fromHex("4142"))
        assertEquals("12", HexEncoder.charsToHexNibbles("AB"))
        assertEquals("01ff", HexEncoder.toHexArray(arrayOf(1, 255)))
    }

    @Test
    fun toHexCapsAndPads() {
        // A width too small caps at all ff, no width gives an empty string, and a negative value
        // pads zeros.
        assertEquals("ff", HexEncoder.toHex(300, 1))
        assertEquals("", HexEncoder.toHex(300))
        assertEquals("0000", HexEncoder.toHex(-5, 2))
    }

    @Test
    fun codec() {
        assertEquals("01020304", CodecHolder.codec.encodeUInt28(0x01020304))
        assertEquals("2083", CodecHolder.codec.encodeVersion("1.2.3"))
        assertEquals("f0", CodecHolder.codec.xorHex("ff", "0f"))
    }

    @Test
    fun codecRules() {
        assertEquals("00ff00ff", CodecHolder.codec.encodeUInt28(-1))
        // A version with two parts runs past the end of its parts.
        assertThrows(IndexOutOfBoundsException::class.java) { CodecHolder.codec.encodeVersion("1.2") }
    }

    @Test
    fun scrambling() {
        assertEquals("edf", CipherHolder.scrambler.xorEncode("x12", "f"))
        // "abcd" with '6' rotates by 2 to "cdab"; zeros show the key itself.
        assertEquals("cdab", CipherHolder.scrambler.scrambleKey("abcd", 4, '6', "0000"))
    }
}
