/*
 * Shows a bottom sheet of countries taken from the fragment arguments, with a search field that
 * filters the list, and reports the pick to a listener in single or multi mode. onCreate picks a
 * SelectionController from the parcelled mode. onViewCreated builds the CountryPickerAdapter,
 * hands it to the controller through bindAdapter, and drives the confirm button from getSelection.
 * Each controller turns the adapter's selectedFlow into a StateFlow by holding the adapter in a
 * MutableStateFlow and switching to its flow with flatMapLatest. Listeners live only in fields set
 * by Factory, so a dialog recreated from saved state has none and closes itself in onCreate.
 */
package com.ixrevan.sns.internal.features.presentation.country.picker

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.internal.core.analytics.AnalyticsEventBuilder
import com.ixrevan.sns.internal.core.analytics.AnalyticsTracker
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.analytics.analyticsEvent
import com.ixrevan.sns.internal.core.common.FragmentTypeResolver
import com.ixrevan.sns.internal.core.common.collectIn
import com.ixrevan.sns.internal.features.presentation.common.BaseBottomSheetFragment
import com.ixrevan.sns.internal.features.presentation.country.CountryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

internal class CountryPickerDialog : BaseBottomSheetFragment() {

    /**
     * Set only by the Factory methods and never put in the arguments bundle, so both are null
     * after the fragment is recreated.
     */
    private var singleListener: CountryPicker.SingleListener? = null
    private var multiListener: CountryPicker.SelectionListener? = null

    /**
     * Stays null when onCreate returns early; onViewCreated checks this before using it.
     */
    private var controller: SelectionController? = null

    /**
     * Read from the arguments on each access; entries that are not CountryItem are dropped, and a
     * missing array gives an empty list.
     */
    private val items: List<CountryItem> get() = requireArguments().getParcelableArray(EXTRA_ITEMS)?.filterIsInstance<CountryItem>() ?: emptyList()
    private val preselectedItems: List<CountryItem> get() = requireArguments().getParcelableArray(EXTRA_PRESELECTED_ITEMS)?.filterIsInstance<CountryItem>() ?: emptyList()
    /**
     * Throws if the mode is absent; both Factory methods always put it.
     */
    private val selectionMode: SelectionMode get() = requireArguments().getParcelable(EXTRA_SELECTION_MODE)!!
    /**
     * Defaults to true when the key is missing; both Factory methods also pass true.
     */
    private val isSortingEnabled: Boolean get() = requireArguments().getBoolean(EXTRA_SORT, true)

    /**
     * getSelection emits the confirm button label, or null to hide the button; submit does nothing
     * unless a mode overrides it.
     */
    private sealed interface SelectionController {
        data class Config(val showCheckboxes: Boolean)

        val config: Config
        fun bindAdapter(adapter: CountryPickerAdapter)
        fun getSelection(): Flow<String?>
        fun submit() = Unit
    }

    private inner class SingleSelection(private val listener: CountryPicker.SingleListener?) : SelectionController {
        override val config = SelectionController.Config(showCheckboxes = false)
        /**
         * Null until bindAdapter runs; filterNotNull keeps selectionFlow at its empty initial
         * value until then.
         */
        private val selectionState = MutableStateFlow<CountryPickerAdapter?>(null)
        /**
         * Started eagerly in lifecycleScope when the controller is built in onCreate;
         * flatMapLatest moves to a newly bound adapter's flow if the view is created again.
         */
        private val selectionFlow: StateFlow<Set<CountryItem>> =
            selectionState.filterNotNull().flatMapLatest { it.selectedFlow }
                .stateIn(lifecycleScope, SharingStarted.Eagerly, emptySet())

        override fun bindAdapter(adapter: CountryPickerAdapter) {
            // The preselection is only shown: the first item tapped beyond it is the pick.
            val preselected = adapter.selectedFlow.value
            // Example: preselected {DE}; if the selection becomes {DE, FR}, subtracting {DE}
            // leaves FR, which is delivered once because of take(1).
            lifecycleScope.launch {
                selectionState.emit(adapter)

                //Single selection - just return the selected item
                selectionFlow.map { (it - preselected).firstOrNull() }
                    .filterNotNull()
                    .take(1)
                    .collectIn(lifecycleScope) {
                        listener?.onItemSelected(it)
                        // The listener gets onItemSelected before the onDismiss raised by this
                        // dismissal.
                        dismiss()
                    }
            }
        }

        override fun getSelection(): Flow<String?> {
            // A single null hides the confirm button, because tapping a row already finishes the
            // pick.
            return flowOf(null)
        }
    }

    private inner class MultiSelection(private val listener: CountryPicker.SelectionListener?) : SelectionController {
        override val config = SelectionController.Config(showCheckboxes = true)
        private val selectionState = MutableStateFlow<CountryPickerAdapter?>(null)
        /**
         * Same construction as in SingleSelection; submit reads its current value.
         */
        private val selectionFlow = selectionState.filterNotNull().flatMapLatest { it.selectedFlow }
            .stateIn(lifecycleScope, SharingStarted.Eagerly, emptySet())

        override fun bindAdapter(adapter: CountryPickerAdapter) {
            lifecycleScope.launch {
                selectionState.emit(adapter)
            }
        }

        override fun getSelection(): Flow<String?> {
            // Example: 3 selected gives the selectMultiple text with "{count}" replaced by "3"; 0
            // gives the selectNothing text; a null config or a missing key gives null, which hides
            // the button.
            return selectionFlow.map { it.size }.map {
                if (it <= 0) loadDynamicConfig()?.get("sns_countries_action_selectNothing")
                else loadDynamicConfig()?.get("sns_countries_action_selectMultiple")?.replace("{count}", it.toString())
            }
        }

        override fun submit() {
            // Sends the current set as a list; before any adapter is bound this is the empty
            // initial value.
            listener?.onItemsSelected(selectionFlow.value.toList())
            dismiss()
        }
    }

    private fun trackScreenView() {
        // Fallback type when the resolver returns null.
        val type = FragmentTypeResolver.resolve(this) ?: "TYPE_UNKNOWN"
        AnalyticsTracker.send(
            AnalyticsEventBuilder.screen(analyticsEvent(), Screen.CountriesScreen, type).open().enrich().build()
        )
    }

    /**
     * Calls whichever listener Factory set; each Factory method sets only one of the two.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        multiListener?.onDismiss()
        singleListener?.onDismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        multiListener?.onDismiss()
        singleListener?.onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the fragment was recreated and the listeners were lost, so it closes
        // instead of running with nobody to receive the result; the controller stays null.
        if (savedInstanceState != null &&
            singleListener == null && multiListener == null
        ) {
            dismiss()
            return
        }

        // The listener for the other mode is null here, because each Factory method fills in only
        // one.
        controller = when (selectionMode) {
            SelectionMode.SINGLE -> SingleSelection(singleListener)
            SelectionMode.MULTI -> MultiSelection(multiListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a binding, or without a controller in a recreated dialog that closes, there is
        // no view to set up; the screen view is not tracked either.
        val binding = binding ?: return
        if (controller == null) return
        with(binding) {
            setupToolbarCloseIcon(toolbar)
            toolbar.setOnCloseButtonClickListener(::onCloseClick)

            setupSearchField(search)

            // Preselection is limited to items actually in the list, by equality: preselected {DE,
            // XX} with only DE in items gives {DE}.
            val adapter = CountryPickerAdapter(items, preselectedItems.intersect(items.toSet()), isSortingEnabled, controller!!.config.showCheckboxes)
            // Must follow adapter construction so that SingleSelection snapshots the preselection
            // from selectedFlow.
            controller!!.bindAdapter(adapter)

            //Update adapter filter
            search.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Filters by the edit text's current text instead of the s argument.
                    adapter.filter.filter(search.editText?.text)
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            list.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                addSeparatorDecoration(this)
                this.adapter = adapter
            }

            confirmButton.setOnClickListener(::onConfirmClick)
            // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; null hides
            // the button, any other label is shown.
            controller!!.getSelection().collectIn(viewLifecycleOwner) {
                confirmButton.isVisible = it != null
                confirmButton.text = it
            }
        }

        // Reached only when both a binding and a controller exist.
        trackScreenView()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // The button is wired only after onViewCreated has checked that the controller is
        // non-null.
        controller!!.submit()
    }

    internal companion object Factory {

        /**
         * Argument keys; items, preselection, mode and sort flag survive recreation, and the
         * listeners do not.
         */
        private const val EXTRA_ITEMS = "extra_items"
        private const val EXTRA_PRESELECTED_ITEMS = "extra_preselected_items"
        private const val EXTRA_SELECTION_MODE = "extra_selection_mode"
        private const val EXTRA_SORT = "extra_sort"

        /**
         * Multi mode shows checkboxes and returns the set only when confirmed.
         */
        fun createMulti(items: List<CountryItem>, preselectedItems: Set<CountryItem>, listener: CountryPicker.SelectionListener): CountryPickerDialog {
            return CountryPickerDialog().apply {
                multiListener = listener
                arguments = bundleOf(
                    EXTRA_SELECTION_MODE to SelectionMode.MULTI,
                    EXTRA_ITEMS to items.toTypedArray(),
                    EXTRA_PRESELECTED_ITEMS to preselectedItems.toTypedArray(),
                    EXTRA_SORT to true
                )
            }
        }

        /**
         * In single mode the preselection only marks rows; the result is the first other row
         * tapped.
         */
        fun createSingle(items: List<CountryItem>, preselectedItems: Set<CountryItem> = emptySet(), listener: CountryPicker.SingleListener): CountryPickerDialog {
            return CountryPickerDialog().apply {
                singleListener = listener
                arguments = bundleOf(
                    EXTRA_SELECTION_MODE to SelectionMode.SINGLE,
                    EXTRA_ITEMS to items.toTypedArray(),
                    EXTRA_PRESELECTED_ITEMS to preselectedItems.toTypedArray(),
                    EXTRA_SORT to true
                )
            }
        }
    }

    /**
     * Parcelled by constant name; renaming a constant makes valueOf throw when older parcels are
     * read back.
     */
    private enum class SelectionMode : Parcelable {
        SINGLE, MULTI;

        override fun writeToParcel(p0: Parcel, p1: Int) {
            p0.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectionMode> {
                override fun createFromParcel(p0: Parcel): SelectionMode {
                    return SelectionMode.valueOf(p0.readString()!!)
                }

                override fun newArray(p0: Int): Array<SelectionMode?> {
                    // Arrays start filled with nulls, as Parcelable.Creator expects.
                    return Array(p0) { null }
                }
            }
        }
    }
}
