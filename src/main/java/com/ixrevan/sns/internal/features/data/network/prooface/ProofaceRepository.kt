package com.ixrevan.sns.internal.features.data.network.prooface

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Seals a whole liveness frame for its session: AES-GCM with the first 16 bytes of the SHA-256 of the
 * session id as the key; the 12-byte IV, the nonce's first byte and 11 random bytes, is new for each frame and
 * leads the output.
 */
internal class ProofaceRepository {
    /**
     * The key is taken from this value each time encrypt is called, so it has to be set before
     * frames are sealed.
     */
    var sessionId: String? = null

    fun encrypt(bytes: ByteArray, nonce: ByteArray): ByteArray {
        // The id is encoded as UTF-8.
        val key = MessageDigest.getInstance("SHA-256").digest(sessionId.orEmpty().toByteArray()).copyOf(16)
        val iv = ProofaceCipher.freshIv(nonce.copyOf(1))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // Output is the IV, the ciphertext and the 16-byte tag: bytes.size + 28 bytes in all.
        return iv + cipher.doFinal(bytes)
    }
}
