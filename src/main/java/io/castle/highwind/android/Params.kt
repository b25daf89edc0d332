/*
 * An encoded hex data string paired with a size.
 */
package io.castle.highwind.android

internal data class Params(val data: String, val size: Int)
