/*
 * Serialises selected keys of a JSON object into a compact hex record, then appends a raw payload
 * string. buildPayload calls encodeJsonFields, writes the payload length as three hex bytes, then
 * writes each character as one byte. Fields are chosen and numbered by their position in
 * compactFields, so that list's order fixes the field indexes in the output.
 */
package io.castle.highwind.android

import org.json.JSONArray
import org.json.JSONObject

internal object PayloadHolder {

    val builder = PayloadBuilder()

    class PayloadBuilder {

        // encoded fields, then the 3-byte payload length and the payload characters as hex bytes
        fun buildPayload(payload: String, keysKind: Int, keys: String, compactFields: List<String>, objectCompactFields: List<String> = emptyList(), shortInt: Boolean = false): String {
            // Example: payload "ab" adds "000002" then "6162". Only the low byte of each character
            // code is kept.
            return encodeJsonFields(keysKind, keys, compactFields, objectCompactFields, shortInt) +
                HexEncoder.toHex(payload.length, 3) +
                payload.fold(
                    initial = "",
                    operation = { out, char -> out + HexEncoder.toHexByte(char.toInt()) }
                )
        }

        fun encodeJsonFields(type: Int, keys: String, compactFields: List<String>, objectCompactFields: List<String>, shortInt: Boolean): String {
            // keys must parse as a JSON object, or the JSONObject constructor throws.
            val keysObj = JSONObject(keys)
            val encodedFields = mutableListOf<String>()

            for ((index, key) in compactFields.withIndex()) {
                // A missing key is skipped but still uses up its index, so each encoded field
                // keeps its position from compactFields.
                if (keysObj.has(key)) {
                    val kv = keysObj.get(key)

                    var encodedValue: String? = null
                    when (kv) {
                        is JSONObject -> {
                            // A nested object is encoded only when its key is listed in
                            // objectCompactFields. Otherwise encodedValue stays null and the field
                            // is dropped. The layout is an entry-count byte, then for each entry a
                            // length byte and the key bytes, then a length byte and the bytes of
                            // the value's toString.
                            if (objectCompactFields.contains(key)) {
                                encodedValue = HexEncoder.toHexByte(kv.length())
                                val entryKeys = kv.keys()
                                while (entryKeys.hasNext()) {
                                    val entryKey = entryKeys.next()
                                    val entryValue = kv[entryKey]

                                    val keyBytes = StringBytes.encode(entryKey, 255)
                                    encodedValue += HexEncoder.toHexByte(keyBytes.size) + HexEncoder.toHexArray(keyBytes)

                                    val valueStr = entryValue.toString()
                                    val valueBytes = StringBytes.encode(valueStr, 255)
                                    encodedValue += HexEncoder.toHexByte(valueBytes.size) + HexEncoder.toHexArray(valueBytes)
                                }
                            }
                        }
                        is JSONArray -> {}
                        else -> {
                            // With shortInt, the length field has variable width: one byte gives
                            // how many bytes the length takes, then the length follows in that
                            // many bytes. Example: 300 value bytes need total 2, giving "02" +
                            // "012c" before the bytes.
                            if (shortInt) {
                                val valueStr = "$kv"
                                val valueBytes = StringBytes.encode(valueStr, null)
                                // number of bytes needed to hold the payload length
                                var total = 0
                                var bound = valueBytes.size
                                // An empty value gives total 0, so only "00" precedes its (empty)
                                // bytes.
                                while (bound != 0) {
                                    total++
                                    bound = bound shr 8
                                }

                                encodedValue = HexEncoder.toHexByte(total) + HexEncoder.toHex(valueBytes.size, total) + HexEncoder.toHexArray(valueBytes)
                            } else {
                                // 1 byte size payload
                                val valueStr = "$kv"
                                val valueBytes = StringBytes.encode(valueStr, 255)
                                encodedValue = HexEncoder.toHexByte(valueBytes.size) + HexEncoder.toHexArray(valueBytes)
                            }
                        }
                    }

                    encodedValue?.let {
                        // Each field is prefixed with its compactFields index as one byte.
                        encodedFields.add(HexEncoder.toHexByte(index) + it)
                    }
                }
            }

            // The field count covers only fields that produced a value, not the length of
            // compactFields.
            return HexEncoder.toHexByte(type) + HexEncoder.toHexByte(encodedFields.size) + encodedFields.joinToString("")
        }
    }
}
