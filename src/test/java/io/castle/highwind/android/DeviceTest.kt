/*
 * Runs the Android side under Robolectric. Sensors are registered on the shadow SensorManager, a
 * SensorCollector or AndroidConfig is built over them, and events are pushed to the registered
 * listeners to fill a round. The tests cover when round data becomes visible, which last known
 * location wins, key checking and id encoding, and the sensor fields the config writes.
 */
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
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gyroscope = Sensor.TYPE_GYROSCOPE
    private val magnetometer = Sensor.TYPE_MAGNETIC_FIELD
    private val accelerometer = Sensor.TYPE_ACCELEROMETER

    // before the collector is built, which looks its sensors up
    private fun addSensors(vararg types: Int) {
        types.forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }
    }

    // magnitudes 5 and 1 in turn, so a full round's mean is 3
    private fun send(type: Int, count: Int, vararg values: FloatArray = arrayOf(floatArrayOf(3f, 4f, 0f), floatArrayOf(0f, 0f, 1f))) {
        // Throws when the type was not added first. Values cycle by event index, so a count of 100
        // gives 50 of each default vector.
        val sensor = sensorManager.getDefaultSensor(type)!!
        repeat(count) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values[it % values.size]).setTimestamp(it.toLong()).build()
            )
        }
    }

    @Test
    fun roundRecordsMeanMagnitude() {
        addSensors(gyroscope, magnetometer, accelerometer)
        val collector = SensorCollector(context)
        // Opens the round that the events below fill.
        collector.collect()
        listOf(gyroscope, magnetometer, accelerometer).forEach { send(it, 100) }
        listOf(gyroscope, magnetometer, accelerometer).forEach {
            assertTrue(collector.hasSensorData(it))
            assertEquals(3.0, collector.getSensorValue(it), 1e-9)
        }
    }

    @Test
    fun roundRules() {
        addSensors(gyroscope, accelerometer)
        val collector = SensorCollector(context)
        collector.collect()
        send(gyroscope, 100)
        send(accelerometer, 50)
        // With 100 gyroscope readings but only 50 accelerometer readings the round is still open,
        // so no sensor reports data yet. The next 50 close it.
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
        val collector = SensorCollector(context)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // No provider has a last location, so the result is null.
        assertNull(collector.findLastLocation(context))
        val network = Location("network")
        shadowOf(locationManager).setLastKnownLocation("fused", Location("fused"))
        shadowOf(locationManager).setLastKnownLocation("network", network)
        // When only fused and network are known, the network fix is returned.
        assertSame(network, collector.findLastLocation(context))
        val gps = Location("gps")
        shadowOf(locationManager).setLastKnownLocation("passive", Location("passive"))
        shadowOf(locationManager).setLastKnownLocation("gps", gps)
        // Once gps is known it wins over network, fused and passive.
        assertSame(gps, collector.findLastLocation(context))
    }

    @Test
    fun configChecksKeyAndEncodesIds() {
        listOf("xx_" + "0".repeat(32), "pk_" + "0".repeat(31)).forEach {
            // A wrong prefix and a key one hex digit short both fail in the constructor.
            assertThrows(IllegalArgumentException::class.java) { AndroidConfig(context, "a-b", "1.2.3", "app", it) }
        }
        val config = AndroidConfig(context, "12-34-ab", "1.2.3", "app", VALID_KEY)
        assertEquals("1234ab", config.uuid)
        // Equals what EncoderTest expects from CodecHolder.codec.encodeVersion("1.2.3").
        assertEquals("2083", config.encodedId)
    }

    @Test
    fun sensorFieldsThroughConfig() {
        addSensors(gyroscope, magnetometer, accelerometer)
        val config = AndroidConfig(context, "u", "1.2.3", "app", VALID_KEY)
        // No round has been started, so every sensor is absent, and a null value writes no field.
        assertEquals(Params("", 0), config.getFieldEncoder().buildParams())
        config.reset()
        send(gyroscope, 100, floatArrayOf(30f, 0f, 0f))
        send(magnetometer, 100, floatArrayOf(0f, 2.5f, 0f))
        send(accelerometer, 100)
        // headers: type 4, 2 and 1 in the top five bits; INT32 (POSINT8 form) is 4, FLOAT16 is 5
        assertEquals(Params("241e" + "1519" + "0d1e", 3), config.getFieldEncoder().buildParams())
    }
}

/**
 * pk_ followed by 32 hex digits, the form the constructor accepts; FieldEncoderTest uses it too.
 */
internal const val VALID_KEY = "pk_0123456789abcdef0123456789abcdef"
