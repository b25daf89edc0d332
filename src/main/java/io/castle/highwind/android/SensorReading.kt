package io.castle.highwind.android

import kotlin.math.sqrt

/**
 * What SensorCollector keeps for one sensor during one round.
 */
internal class SensorReading {

    private var magnitudeSum = 0.0
    private var count = 0

    fun add(values: FloatArray) {
        // Euclidean length of the event vector; (3, 4, 0) adds 5.
        magnitudeSum += sqrt(values.sumOf { it.toDouble() * it })
        count++
    }

    // mean magnitude of the readings added, 0.0 when there are none
    fun mean(): Double {
        return if (count == 0) 0.0 else magnitudeSum / count
    }
}
