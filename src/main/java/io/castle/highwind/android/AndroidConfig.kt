/*
 * Adapts BaseConfig to Android by sharing one SensorCollector: reset() starts a new sensor round,
 * and the field encoder reads the collector's last complete round.
 */
package io.castle.highwind.android

import android.content.Context

internal class AndroidConfig(
    context: Context,
    uuid: String,
    version: String,
    applicationId: String,
    publishableKey: String
) : BaseConfig(uuid, version, applicationId, publishableKey) {

    val sensorCollector = SensorCollector(context)
    /**
     * Built over the same collector that reset() drives, so its fields follow each round.
     */
    private val fieldEncoder = SensorFieldEncoder(sensorCollector)

    override fun getFormat(): Int {
        return 1
    }

    // starts a new sensor round
    override fun reset() {
        sensorCollector.collect()
    }

    override fun getFieldEncoder(): FieldEncoder {
        return fieldEncoder
    }

    // each byte as two hex digits
    override fun encodeBytes(input: ByteArray): String {
        return HexEncoder.toHexArray(input.map { it.toInt() }.toTypedArray())
    }
}
