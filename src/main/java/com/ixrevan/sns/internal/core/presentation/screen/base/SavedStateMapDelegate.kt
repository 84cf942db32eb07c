package com.ixrevan.sns.internal.core.presentation.screen.base

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A screen's property kept in its saved state under [key], starting as [default]. A read gives the
 * stored value itself, so a mutable collection changed in place stays saved.
 */
internal class SavedStateMapDelegate<T : Any>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    private val default: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * On the first read the default is stored too. Later reads then return that same instance, so
     * in-place changes to it stay saved.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        savedStateHandle.get<T>(key) ?: default.also { savedStateHandle[key] = it }

    /**
     * Replaces the stored value. A later read returns this value, not the default.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savedStateHandle[key] = value
    }
}
