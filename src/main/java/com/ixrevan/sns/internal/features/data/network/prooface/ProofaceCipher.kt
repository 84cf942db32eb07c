package com.ixrevan.sns.internal.features.data.network.prooface

import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts each part of a liveness frame with AES-GCM. The key is the first 16 bytes of the SHA-256 of the
 * frame's nonce ([tag], big-endian); the 12-byte IV is [iv], the nonce's 8 bytes and 3 zero bytes.
 */
object ProofaceCipher {
    @JvmStatic
    fun encrypt(bytes: ByteArray, offset: Int, length: Int, iv: Byte, tag: Long): ByteArray {
        val nonce = toNonceBytes(tag)
        val key = MessageDigest.getInstance("SHA-256").digest(nonce).copyOf(16)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, byteArrayOf(iv) + nonce + ByteArray(3)))
        return cipher.doFinal(bytes, offset, length)
    }

    @JvmStatic
    fun toNonceBytes(value: Long): ByteArray = ByteBuffer.allocate(8).putLong(value).array()
}
