package io.castle.highwind.android

internal object ValueTypes {
    // Major types: the low three bits of a field's header. Each also serves as a value type.
    const val MAJOR_NUMBER = 0
    const val MAJOR_POSINT = 1
    const val MAJOR_NEGINT = 2
    const val MAJOR_BOOL = 3
    const val MAJOR_POSINT8 = 4
    const val MAJOR_FLOAT = 5
    const val MAJOR_STRING = 6
    const val MAJOR_COMPLEX_D = 7

    // Value types outside 0..7
    const val NULL = 8
    /**
     * INT32 and FLOAT16 are not header values themselves; majorOf gives the header type they use.
     */
    const val INT32 = 9
    const val FLOAT16 = 10

    /**
     * INT32 is written in POSINT8 form and FLOAT16 in FLOAT form; every other value type is its
     * own major type.
     */
    fun majorOf(valueType: Int): Int {
        return when (valueType) {
            INT32 -> MAJOR_POSINT8
            FLOAT16 -> MAJOR_FLOAT
            else -> valueType
        }
    }
}
