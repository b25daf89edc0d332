package io.castle.highwind.android

internal object StringBytes {

    // The UTF-8 bytes as 0..255, stopping before the first character that would take the total
    // past maxLength (null: no cap), so no character is split.
    fun encode(value: String, maxLength: Int?): Array<Int> {
        val out = mutableListOf<Int>()
        var i = 0
        while (i < value.length) {
            // Step one code point at a time, so a surrogate pair is measured and copied as one
            // character.
            val next = value.offsetByCodePoints(i, 1)
            val bytes = value.substring(i, next).toByteArray(Charsets.UTF_8)
            if (maxLength != null && out.size + bytes.size > maxLength) {
                break
            }
            // Masking turns signed bytes into 0..255.
            bytes.forEach { out.add(it.toInt() and 0xFF) }
            i = next
        }
        return out.toTypedArray()
    }
}
