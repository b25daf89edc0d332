package io.castle.highwind.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SensorCollectorTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gyroscope = Sensor.TYPE_GYROSCOPE
    private val magnetometer = Sensor.TYPE_MAGNETIC_FIELD
    private val accelerometer = Sensor.TYPE_ACCELEROMETER

    private fun collector(vararg types: Int): SensorCollector {
        types.forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }
        return SensorCollector(context)
    }

    // magnitudes 5 and 1 in turn, so a full round's mean is 3
    private fun send(type: Int, count: Int) {
        val sensor = sensorManager.getDefaultSensor(type)!!
        repeat(count) {
            val values = if (it % 2 == 0) floatArrayOf(3f, 4f, 0f) else floatArrayOf(0f, 0f, 1f)
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(it.toLong()).build()
            )
        }
    }

    @Test
    fun roundRecordsMeanMagnitude() {
        val collector = collector(gyroscope, magnetometer, accelerometer)
        collector.collect()
        listOf(gyroscope, magnetometer, accelerometer).forEach { send(it, 100) }
        listOf(gyroscope, magnetometer, accelerometer).forEach {
            assertTrue(collector.hasSensorData(it))
            assertEquals(3.0, collector.getSensorValue(it), 1e-9)
        }
    }

    @Test
    fun roundRules() {
        val collector = collector(gyroscope, accelerometer)
        collector.collect()
        send(gyroscope, 100)
        send(accelerometer, 50)
        assertFalse(collector.hasSensorData(gyroscope))
        // the missing magnetometer registers nothing and does not hold the round up
        send(accelerometer, 50)
        assertTrue(collector.hasSensorData(gyroscope))
        assertFalse(collector.hasSensorData(magnetometer))
        // a new round hides the earlier data while it runs
        collector.collect()
        assertFalse(collector.hasSensorData(gyroscope))
    }

    @Test
    fun lastLocation() {
        val collector = collector()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        assertNull(collector.findLastLocation(context))
        val network = Location("network")
        shadowOf(locationManager).setLastKnownLocation("fused", Location("fused"))
        shadowOf(locationManager).setLastKnownLocation("network", network)
        assertSame(network, collector.findLastLocation(context))
        val gps = Location("gps")
        shadowOf(locationManager).setLastKnownLocation("passive", Location("passive"))
        shadowOf(locationManager).setLastKnownLocation("gps", gps)
        assertSame(gps, collector.findLastLocation(context))
    }
}
