/*
 * Wraps a value with its major type and value type, normalising the value on construction. Null
 * becomes NULL. A FLOAT16 value above 25.5 is rounded and retyped as INT32, and negative INT32 or
 * FLOAT16 values clamp to zero. encodeHeader packs the major type and the major group of the value
 * type into the one byte that FieldEncoder writes first.
 */
package io.castle.highwind.android

import kotlin.math.roundToInt

internal class TypedValue(
    val majorType: Int,
    value: Any?,
    valueType: Int
) {
    val value: Any?
    val valueType: Int

    init {
        if (value == null) {
            this.value = null
            this.valueType = ValueTypes.NULL
        } else {
            this.valueType = when {
                // 25.5 is the largest value whose tenths, 255, fit one byte. Example: 30.4 becomes
                // INT32 holding 30.
                valueType == ValueTypes.FLOAT16 && (value as Double) > 25.5 -> {
                    ValueTypes.INT32
                }
                else -> {
                    valueType
                }
            }

            this.value = when {
                // Only the FLOAT16-to-INT32 switch makes the two types differ, so the value here
                // is a Double to round.
                this.valueType != valueType -> {
                    (value as Double).roundToInt()
                }
                this.valueType == ValueTypes.INT32 && (value as Int) < 0 -> {
                    0
                }
                this.valueType == ValueTypes.FLOAT16 && (value as Double) < 0 -> {
                    0.0
                }
                else -> {
                    value
                }
            }
        }
    }

    fun encodeHeader(): String {
        // The low 5 bits of majorType fill the top five bits, and the low 3 bits of the value
        // type's major group fill the bottom three. Example: majorType 3 with group 2 gives 0x1a,
        // written "1a".
        val majorEncoded = (majorType and 0x1F).shl(3)
        val valueEncoded = ValueTypes.majorOf(valueType) and 0x07
        return HexEncoder.toHexByte(majorEncoded or valueEncoded)
    }
}
