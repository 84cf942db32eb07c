package com.lorverio.sdk.api

import android.content.Context
import com.lorverio.sdk.api.types.SecureConnectConfig
import com.lorverio.sdk.internal.SecureConnectSdkImpl
import java.util.concurrent.atomic.AtomicReference

/**
 * Factory for creating [SecureConnectSdk] instances.
 *
 * Call [create] before using [get].
 */
object SecureConnectSdkFactory {

    private val instanceRef = AtomicReference<SecureConnectSdk?>(null)

    /**
     * Creates and returns the SDK instance.
     *
     * NOTE: Thread-safe creation is handled internally.
     */
    fun create(context: Context, config: SecureConnectConfig): SecureConnectSdk {

        val existing = instanceRef.get()
        if (existing != null) return existing

        // Use application context for lifecycle safety
        val appContext = context.applicationContext

        val newInstance = SecureConnectSdkImpl(
            appContext,
            config
        )

        // Two callers may both build an instance; only the first swap wins, and the loser returns
        // the stored one.
        return if (instanceRef.compareAndSet(null, newInstance)) {
            newInstance
        } else {
            // Safe to assert non-null here because the failed swap means another thread stored a
            // value, unless reset ran in between.
            instanceRef.get()!!
        }
    }

    /**
     * Returns the SDK instance.
     *
     * @throws IllegalStateException if accessed before create().
     */
    fun get(): SecureConnectSdk {
        return instanceRef.get()
            ?: throw IllegalStateException(
                "SecureConnectSdkFactory is not initialized. Call create(context, config) first."
            )
    }

    /**
     * Resets the SDK instance.
     */
    fun reset() {
        // Clearing before destroy means later get() calls fail instead of returning a destroyed
        // instance.
        val existing = instanceRef.getAndSet(null)
        existing?.destroy()
    }
}
