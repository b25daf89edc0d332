/*
 * Checks how the payload builder writes listed JSON fields, with and without the short length
 * form, and that StringBytes never splits a character at its cap.
 */
package io.castle.highwind.android

import org.json.JSONException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PayloadTest {

    private val builder = PayloadHolder.builder

    @Test
    fun jsonFieldPayload() {
        assertEquals("0101000178" + "000002" + "4142", builder.buildPayload("AB", 1, """{"a":"x"}""", listOf("a")))
    }

    @Test
    fun jsonFieldRules() {
        // a skipped key keeps its index
        assertEquals("0001010131", builder.encodeJsonFields(0, """{"a":1}""", listOf("missing", "a"), emptyList(), false))
        // only listed objects are written
        val obj = """{"o":{"k":"v"}}"""
        // The object o is written only when it is also in the second list; otherwise the result is
        // just 0000.
        assertEquals("00010001016b0176", builder.encodeJsonFields(0, obj, listOf("o"), listOf("o"), false))
        assertEquals("0000", builder.encodeJsonFields(0, obj, listOf("o"), emptyList(), false))
        // shortInt: how many bytes the length takes, the length, then the bytes
        assertEquals("0001000101" + "78", builder.encodeJsonFields(0, """{"a":"x"}""", listOf("a"), emptyList(), true))
        // An empty string writes 00 for the length's byte count and nothing after it.
        assertEquals("00010000", builder.encodeJsonFields(0, """{"a":""}""", listOf("a"), emptyList(), true))
        val long = "a".repeat(300)
        // 300 is 0x012c, so the length takes 02 bytes.
        assertEquals("00010002012c" + "61".repeat(300), builder.encodeJsonFields(0, """{"a":"$long"}""", listOf("a"), emptyList(), true))
        assertThrows(JSONException::class.java) { builder.encodeJsonFields(0, "{", listOf("a"), emptyList(), false) }
    }

    @Test
    fun stringBytesKeepCharactersWhole() {
        // é takes two bytes, and 1 + 2 exceeds the cap of 2, so only a is kept.
        assertArrayEquals(arrayOf(0x61), StringBytes.encode("a\u00e9", 2))
        assertArrayEquals(arrayOf(0x61, 0xc3, 0xa9), StringBytes.encode("a\u00e9", null))
    }
}
