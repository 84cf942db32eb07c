/*
 * Arranges UI helpers into a tree driven by one fragment: only the root observes the fragment
 * lifecycle and its view lifecycle owners, and each callback walks down to every child before the
 * component runs its own hook. Children register with their parent at construction and reach the
 * fragment's context, activity, presenter and logging through shared getters. Each component can
 * also read fragment arguments through property delegates. Views looked up by id are cached per
 * component until the view is destroyed. Coroutines launched through launch load the presenter's
 * dynamic strings first and stop when the view goes away.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResultRegistry
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.base.BasePresenter
import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker
import com.ixrevan.sns.internal.core.common.BundleUtils
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.log.LogHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal abstract class LifecycleComponent(
    val fragment: BaseFragment,
    parent: LifecycleComponent?,
) {

    constructor(fragment: BaseFragment) : this(fragment, null)

    /**
     * A child shares its parent's fragment and is appended to the parent's children, so it only
     * gets callbacks the parent passes on.
     */
    constructor(parent: LifecycleComponent) : this(parent.fragment, parent)

    /**
     * Callbacks reach children in the order they were constructed.
     */
    private val children: MutableList<LifecycleComponent> = mutableListOf()

    /**
     * Registered only on the root component and removed from the fragment lifecycle once it
     * reaches onDestroy.
     */
    private val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreateComponent()
        }

        override fun onResume(owner: LifecycleOwner) {
            this@LifecycleComponent.onResumeComponent()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onDestroyComponent()
            owner.lifecycle.removeObserver(this)
        }
    }

    /**
     * The same observer is added to each new view lifecycle owner and removes itself on that
     * owner's destroy, so a recreated view is tracked again.
     */
    private val viewLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreateView()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onDestroyView()
            owner.lifecycle.removeObserver(this)
        }
    }

    init {
        // Only the root component observes the fragment; children are driven by their parent
        if (parent == null) {
            fragment.lifecycle.addObserver(lifecycleObserver)
            // Observed with the fragment as owner; a null owner, emitted while there is no view,
            // is skipped by the safe calls.
            fragment.viewLifecycleOwnerLiveData.observe(fragment) { lifecycleOwner ->
                lifecycleOwner?.lifecycle?.addObserver(viewLifecycleObserver)
            }
        } else {
            parent.children.add(this)
        }
    }

    /**
     * Filled by viewById and cleared on view destruction so cached views do not outlive their view
     * hierarchy.
     */
    private val delegates: MutableList<ViewByIdProperty> = mutableListOf()

    /**
     * Depth-first with children first: for a root with one child, the child's onCreated runs
     * before the root's.
     */
    private fun onCreateComponent() {
        children.forEach { it.onCreateComponent() }
        log("onCreate")
        onCreated()
    }

    open fun onCreated() = Unit

    /**
     * Only propagates and logs; there is no overridable hook for this event.
     */
    private fun onDestroyComponent() {
        children.forEach { it.onDestroyComponent() }
        log("onDestroy")
    }

    private fun onResumeComponent() {
        children.forEach { it.onResumeComponent() }
        log("onResume")
        onResumed()
    }

    open fun onResumed() = Unit

    private fun onCreateView() {
        children.forEach { it.onCreateView() }
        log("onCreateView")
        onViewCreated()
    }

    open fun onViewCreated() = Unit

    /**
     * Cached views are cleared only after onViewDestroyed, so subclasses can still use them while
     * tearing down.
     */
    private fun onDestroyView() {
        children.forEach { it.onDestroyView() }
        log("onDestroyView")
        onViewDestroyed()
        delegates.forEach {
            it.clear()
        }
    }

    open fun onViewDestroyed() = Unit

    fun log(message: String) {
        LogHolder.d(tag, "$componentName $message")
    }

    fun logError(message: String, e: Throwable) {
        LogHolder.logger.e(tag, "$componentName $message", e)
    }

    /**
     * Uses the view lifecycle scope; the isActive check skips the block if the job was cancelled
     * while the strings were loading.
     */
    fun launch(block: (strings: DynamicRepository.DynamicStrings) -> Unit): Job {
        return lifecycleScope.launch {
            val strings = viewModel.getStrings()
            if (!isActive) return@launch
            block.invoke(strings)
        }
    }

    /**
     * For postfix "dialog" in a fragment of class MainFragment the result is
     * "dialog_MainFragment".
     */
    fun tagFor(postfix: String): String {
        return postfix + "_${fragment::class.java.simpleName}"
    }

    val analytics: AnalyticsTracker
        get() = fragment.analyticsDelegate

    val context: Context
        get() = fragment.requireContext()

    val activity: FragmentActivity
        get() = fragment.requireActivity()

    val activityResultRegistry: ActivityResultRegistry
        get() = activity.activityResultRegistry

    /**
     * This is the activity's fragment manager, not the fragment's child manager.
     */
    val fragmentManager: FragmentManager
        get() = fragment.requireActivity().supportFragmentManager

    val viewModel: BasePresenter
        get() = fragment.viewModel

    val tag: String
        get() = fragment.logTag

    abstract val componentName: String

    val view: View?
        get() = fragment.view

    val viewLifecycleOwner: LifecycleOwner
        get() = fragment.viewLifecycleOwner

    /**
     * Requires a view to exist, since it goes through the fragment's view lifecycle owner.
     */
    val lifecycleScope: LifecycleCoroutineScope
        get() = this.viewLifecycleOwner.lifecycleScope

    inline fun <reified T : Parcelable> parcelable(key: String) = ParcelableArgument(key, T::class.java)

    fun booleanArgument(key: String, defaultValue: Boolean): BooleanArgument {
        return BooleanArgument(key, defaultValue)
    }

    fun viewById(@IdRes id: Int): ReadOnlyProperty<LifecycleComponent, View?> {
        return ViewByIdProperty(id).also {
            delegates.add(it)
        }
    }

    // Caches the found view until the component's view is destroyed
    internal class ViewByIdProperty(@IdRes private val id: Int) : ReadOnlyProperty<LifecycleComponent, View?> {

        private var view: View? = null

        /**
         * Only a found view is cached; while the lookup returns null, each access searches the
         * hierarchy again.
         */
        override fun getValue(thisRef: LifecycleComponent, property: KProperty<*>): View? {
            view?.let { return it }
            return thisRef.view?.findViewById<View>(id)?.also { view = it }
        }

        fun clear() {
            view = null
        }
    }

    internal class BooleanArgument(val key: String, val defaultValue: Boolean) {

        operator fun getValue(thisRef: LifecycleComponent, property: KProperty<*>): Boolean {
            // Falls back to the default both when the fragment has no arguments bundle and when
            // the key is absent.
            return thisRef.fragment.arguments?.getBoolean(key, defaultValue) ?: defaultValue
        }

        operator fun setValue(thisRef: LifecycleComponent, property: KProperty<*>, value: Boolean) {
            // When the fragment has no arguments bundle, the value is not stored.
            thisRef.fragment.arguments?.putBoolean(key, value)
        }
    }

    internal class ParcelableArgument<T>(val key: String, val clazz: Class<T>) where T : Parcelable {

        operator fun getValue(thisRef: LifecycleComponent, property: KProperty<*>): T? {
            return thisRef.fragment.arguments?.let { a ->
                BundleUtils.getParcelable(a, key, clazz, thisRef.fragment.requireContext())
            }
        }

        operator fun setValue(thisRef: LifecycleComponent, property: KProperty<*>, value: T?) {
            // Without an arguments bundle the write is dropped; assigning null removes the key.
            val bundle = thisRef.fragment.arguments ?: return
            if (value == null) {
                bundle.remove(key)
            } else {
                bundle.putParcelable(key, value)
            }
        }
    }
}
