package com.ixrevan.sns.internal.features.data.network.prooface

import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts each part of a liveness frame with AES-GCM. The key is the first 16 bytes of the SHA-256 of the
 * frame's nonce ([tag], big-endian); the 12-byte IV, [iv] and 11 random bytes, is new for each call and leads the output.
 */
object ProofaceCipher {
    /**
     * The random generator is shared by all calls.
     */
    private val random = java.security.SecureRandom()

    /** [prefix] followed by random bytes: a 12-byte GCM IV of its own for each sealing. */
    @JvmStatic
    fun freshIv(prefix: ByteArray): ByteArray = prefix + ByteArray(12 - prefix.size).also(random::nextBytes)

    @JvmStatic
    fun encrypt(bytes: ByteArray, offset: Int, length: Int, iv: Byte, tag: Long): ByteArray {
        // The tag is written big-endian, so tag 1 gives 00 00 00 00 00 00 00 01.
        val nonce = toNonceBytes(tag)
        // The first 16 bytes of the digest give an AES-128 key.
        val key = MessageDigest.getInstance("SHA-256").digest(nonce).copyOf(16)
        val ivBytes = freshIv(byteArrayOf(iv))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, ivBytes))
        // Output is the 12-byte IV, then the ciphertext, then the 16-byte GCM tag. A 100-byte
        // slice becomes 128 bytes.
        return ivBytes + cipher.doFinal(bytes, offset, length)
    }

    @JvmStatic
    fun toNonceBytes(value: Long): ByteArray = ByteBuffer.allocate(8).putLong(value).array()
}
