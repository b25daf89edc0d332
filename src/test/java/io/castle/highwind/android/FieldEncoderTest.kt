/*
 * Feeds single values to appendField on the encoder an AndroidConfig returns, and checks the hex
 * it appends for each value type.
 */
package io.castle.highwind.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FieldEncoderTest {

    private val encoder = AndroidConfig(RuntimeEnvironment.getApplication(), "u", "1.2.3", "app", VALID_KEY).getFieldEncoder()

    private fun encode(value: Any?, valueType: Int): List<String> {
        val out = mutableListOf<String>()
        // Key 1 gives headers of 1 shl 3 plus the major type: 0x0d for FLOAT16, 0x0e for strings
        // and 0x0c for INT32.
        encoder.appendField(out, TypedValue(1, value, valueType))
        return out
    }

    @Test
    fun typedFields() {
        assertEquals(listOf("0d19"), encode(2.5, ValueTypes.FLOAT16))
        // Length 02, then the bytes of "hi".
        assertEquals(listOf("0e026869"), encode("hi", ValueTypes.MAJOR_STRING))
    }

    @Test
    fun typedFieldRules() {
        // FLOAT16 above 25.5 becomes a rounded INT32; negatives are clamped
        assertEquals(listOf("0c1e"), encode(30.4, ValueTypes.FLOAT16))
        assertEquals(listOf("0d00"), encode(-3.0, ValueTypes.FLOAT16))
        assertEquals(listOf("0c00"), encode(-5, ValueTypes.INT32))
        // 200, unlike 30 or 0, takes an extra 80 byte before c8.
        assertEquals(listOf("0c80c8"), encode(200, ValueTypes.INT32))
        assertEquals(emptyList<String>(), encode(null, ValueTypes.MAJOR_STRING))
        // Type 42 matches no branch.
        assertThrows(NoWhenBranchMatchedException::class.java) { encode(1, 42) }
    }
}
