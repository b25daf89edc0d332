/*
 * Turns TypedValue fields into hex strings and appends them to a caller's list; subclasses carry a
 * name and build Params. Each field starts with the header byte from TypedValue.encodeHeader. The
 * major group of its value type decides which payload follows.
 */
package io.castle.highwind.android

internal abstract class FieldEncoder(val name: String) {
    abstract fun buildParams(): Params

    fun appendField(out: MutableList<String>, field: TypedValue) {
        // A NULL field adds nothing to out, so the list has no entry for it rather than an empty
        // one.
        when (field.valueType) {
            ValueTypes.NULL -> {
                // do nothing
            }
            else -> {
                val output = when (ValueTypes.majorOf(field.valueType)) {
                    // Numeric major groups add only the header byte, with no payload.
                    ValueTypes.MAJOR_NUMBER, ValueTypes.MAJOR_POSINT, ValueTypes.MAJOR_NEGINT -> {
                        field.encodeHeader()
                    }
                    ValueTypes.MAJOR_BOOL -> {
                        val v = field.value as Int
                        val head = field.encodeHeader()
                        head + HexEncoder.toHexByte(v)
                    }
                    ValueTypes.MAJOR_POSINT8 -> {
                        val v = field.value as Int
                        val head = field.encodeHeader()
                        // Values up to 127 take one byte. Larger values take two bytes with the
                        // top bit set over their low 15 bits. Example: 300 gives 0x8000 | 300 =
                        // 0x812C, written "812c".
                        val payload = if (v <= Byte.MAX_VALUE) {
                            HexEncoder.toHexByte(v)
                        } else {
                            HexEncoder.toHex(0x8000 or (v and 0x7FFF), 2)
                        }
                        head + payload
                    }
                    ValueTypes.MAJOR_FLOAT -> {
                        val v = field.value as Double
                        val head = field.encodeHeader()
                        // The value is stored in tenths, rounded half to even, in one byte.
                        // Example: 2.37 gives rint(23.7) = 24, written "18". Only values from 0 to
                        // 25.5 fit the byte.
                        head + HexEncoder.toHexByte(Math.rint(v.times(10)).toInt())
                    }
                    ValueTypes.MAJOR_STRING -> {
                        val v = field.value as String
                        val head = field.encodeHeader()
                        val payload = StringBytes.encode(v, 255)
                        // The byte count from StringBytes.encode goes in one byte ahead of the
                        // bytes themselves.
                        head + HexEncoder.toHexByte(payload.size) + HexEncoder.toHexArray(payload)
                    }
                    ValueTypes.MAJOR_COMPLEX_D -> {
                        val v = field.value as String
                        val head = field.encodeHeader()
                        // The string is appended after the header as it stands, so it must already
                        // be hex.
                        head + v
                    }
                    else -> {
                        // Any other major group throws here.
                        throw NoWhenBranchMatchedException()
                    }
                }
                out.add(output)
            }
        }
    }
}
