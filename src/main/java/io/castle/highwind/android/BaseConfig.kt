/*
 * Holds the settings shared by every encoder configuration: a publishable key that must pass a
 * format check, the UUID with its hyphens removed, and the version packed by
 * CodecHolder.codec.encodeVersion. Subclasses supply the format number, reset logic, field encoder
 * and byte encoding.
 */
package io.castle.highwind.android

internal abstract class BaseConfig(uuid: String, version: String, applicationId: String, publishableKey: String) {

    val publishableKey: String
    val sessionId: String
    /**
     * toHexByte(255) gives "ff" and toHexByte(8) gives "08", so these two fields are fixed
     * two-digit hex strings.
     */
    val maxByte = HexEncoder.toHexByte(255)
    val uuid: String
    val encodedId: String

    init {
        this.publishableKey = publishableKey
        this.sessionId = HexEncoder.toHexByte(8)
        this.uuid = uuid.replace("-", "")
        this.encodedId = CodecHolder.codec.encodeVersion(version)
        // The check runs after the fields are assigned, so a key that does not start with pk_ or
        // is not exactly 35 characters throws from the constructor.
        if (!publishableKey.startsWith("pk_") || publishableKey.length != 35) {
            throw IllegalArgumentException("Invalid publishable key")
        }
    }

    abstract fun getFormat(): Int

    abstract fun reset()

    abstract fun getFieldEncoder(): FieldEncoder

    abstract fun encodeBytes(input: ByteArray): String
}
