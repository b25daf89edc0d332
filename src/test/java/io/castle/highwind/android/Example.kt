/*
 * Sets up three shadow motion sensors and a gps location, then builds an AndroidConfig from a
 * sample uuid, version, app id and key. It fills one sensor round, then prints the ids, the sensor
 * fields, a hex byte sample and the last location. Nothing is asserted; the output is for reading.
 */
package io.castle.highwind.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * The library on a device that Robolectric stands in for: run with
 * mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorTypes = listOf(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER)
        sensorTypes.forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }

        val config = AndroidConfig(
            context, "123e4567-e89b-12d3-a456-426614174000", "1.2.3", "com.example.app",
            "pk_0123456789abcdef0123456789abcdef"
        )
        // Starts the round before any event, so the 100 events per sensor below are counted in it.
        config.reset()
        sensorTypes.forEachIndexed { index, type ->
            val sensor = sensorManager.getDefaultSensor(type)!!
            repeat(100) {
                // Each sensor gets its own first component (1, 2 or 3) and a second one cycling 0,
                // 1, 2, so the three means differ.
                val values = floatArrayOf(index + 1f, it % 3f, 0.5f)
                shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(it.toLong()).build()
                )
            }
        }
        val location = Location("gps").apply { latitude = 59.33; longitude = 18.07 }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Set on gps, which findLastLocation prefers over the other providers DeviceTest sets.
        shadowOf(locationManager).setLastKnownLocation("gps", location)

        println("uuid: ${config.uuid}")
        println("encodedId: ${config.encodedId}")
        println("sessionId: ${config.sessionId}")
        println("sensor fields: ${config.getFieldEncoder().buildParams()}")
        // 127 is 7f; each byte becomes two hex digits.
        println("encodeBytes: ${config.encodeBytes(byteArrayOf(1, 127, -1))}")
        println("last location: ${config.sensorCollector.findLastLocation(context)}")
    }
}
