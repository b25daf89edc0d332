package io.castle.highwind.android

import android.hardware.Sensor

/**
 * The motion sensors' last complete round as FLOAT16 fields, keyed by their Sensor.TYPE_ constant.
 */
internal class SensorFieldEncoder(private val sensorCollector: SensorCollector) : FieldEncoder("sensors") {

    override fun buildParams(): Params {
        val out = mutableListOf<String>()
        // This order fixes the field order in the output: type 4, then 2, then 1.
        listOf(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER).forEach { sensorType ->
            val value = if (sensorCollector.hasSensorData(sensorType)) sensorCollector.getSensorValue(sensorType) else null
            appendField(out, TypedValue(sensorType, value, ValueTypes.FLOAT16))
        }
        // The count is fields actually written, not sensors asked.
        return Params(out.joinToString(""), out.size)
    }
}
