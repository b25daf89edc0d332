/*
 * Samples the gyroscope, magnetometer and accelerometer through the Android SensorManager, and
 * reads the last known device location. collect() resets a buffer for each sensor present and
 * registers one shared listener. Each sensor is unregistered after SENSOR_SAMPLE_SIZE events, and
 * once all of them reach that count the buffers become previousReadings. hasSensorData reports
 * false while a round runs, and getSensorValue reads only the last completed round.
 */
package io.castle.highwind.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import java.util.Date

class SensorCollector(val context: Context) {

    /**
     * Set by collect() and cleared only when every registered sensor finishes its round. If none
     * of the three sensors exists, no events arrive and it stays true.
     */
    private var collecting: Boolean = false
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    /**
     * Events counted per sensor type in the current round. The keys are exactly the types
     * registered by collect().
     */
    private val sensorCounts = mutableMapOf<Int, Int>()
    private var currentReadings = mutableMapOf<Int, SensorReading>()
    private var previousReadings = mutableMapOf<Int, SensorReading>()

    private var lastLocation: Location? = null

    private val listener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent?) {
            event?.also {
                // The !! relies on registerSensor having created entries for this type before any
                // event arrives. Events arriving after the limit are not stored.
                if (sensorCounts[event.sensor.type]!! < SENSOR_SAMPLE_SIZE) {
                    currentReadings[event.sensor.type]!!.add(event.values)
                    sensorCounts[event.sensor.type] = sensorCounts[event.sensor.type]!! + 1
                }
                val i = sensorCounts[event.sensor.type]!!
                if (i >= SENSOR_SAMPLE_SIZE) {
                    // Only this sensor is removed, so the others keep reporting until they reach
                    // the limit too.
                    sensorManager.unregisterListener(this, event.sensor)
                    // unregister listener when we have completed collecting all data
                    if (sensorCounts.values.all { count -> count == SENSOR_SAMPLE_SIZE }) {
                        sensorManager.unregisterListener(listener)
                        lastCollected = Date()
                        collecting = false
                        // The finished buffers replace the previous round, and a fresh map is used
                        // for the next one.
                        previousReadings = currentReadings
                        currentReadings = mutableMapOf()
                    }
                }
            }
        }
    }
    private var lastCollected: Date? = null

    /**
     * Calling this during a round resets each sensor's count and buffer, which restarts the round.
     */
    fun collect() {
        collecting = true
        registerSensor(gyroscope)
        registerSensor(magnetometer)
        registerSensor(accelerometer)
    }

    fun findLastLocation(context: Context): Location? {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fused provider is added only from API level S.
        val providers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf("gps", "passive", "network", "fused")
        } else {
            listOf("gps", "passive", "network")
        }

        var location: Location? = null
        // Providers are tried in order, and the first non-null last known location wins. A
        // SecurityException for one provider is ignored and the next is tried, so the result is
        // null when none has a location.
        for (provider in providers) {
            try {
                location = locationManager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                // user has denied location permissions
            }
            if (location != null) {
                break
            }
        }

        return location
    }

    private fun registerSensor(sensor: Sensor?) {
        // A sensor missing on the device gets no count entry, so it never holds back the all()
        // check in the listener.
        sensor?.also {
            currentReadings[sensor.type] = SensorReading()
            sensorCounts[sensor.type] = 0
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun hasSensorData(sensorType: Int): Boolean {
        // Returns false while a round runs, even if an earlier round holds data for this type.
        return !collecting && previousReadings.containsKey(sensorType)
    }

    fun getSensorValue(sensorType: Int): Double {
        // The !! throws when no completed round holds this sensor type, so check hasSensorData
        // first.
        return previousReadings[sensorType]!!.mean()
    }

    private companion object {
        // readings per sensor before its listener is removed
        const val SENSOR_SAMPLE_SIZE = 100
    }
}
