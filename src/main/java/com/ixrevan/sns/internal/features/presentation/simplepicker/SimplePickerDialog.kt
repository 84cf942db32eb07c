/*
 * Shows a bottom sheet with a searchable, single-choice list of items and reports the chosen one.
 * The items travel in the fragment arguments as a parcelable array, so they survive recreation,
 * while the listener and dismiss callback are plain fields set only by newInstance. A recreated
 * picker has no listener, so it closes itself in onCreate. Typing in the search field filters the
 * adapter on every change. Picking an item notifies the listener first and then dismisses, and
 * dismissal or cancellation runs the dismiss callback.
 */
package com.ixrevan.sns.internal.features.presentation.simplepicker

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.widget.SNSTextInputLayout
import com.ixrevan.sns.internal.features.presentation.common.BaseBottomSheetFragment

internal class SimplePickerDialog : BaseBottomSheetFragment() {

    interface SimplePickerListener {
        fun onItemSelected(item: SimplePickerItem)
    }

    /**
     * Held only in memory, so it is null after the system recreates the fragment; onCreate relies
     * on this.
     */
    private var listener: SimplePickerListener? = null

    private var dismissCallback: (() -> Unit)? = null

    companion object {

        private const val EXTRA_ITEMS = "extra_items"

        /**
         * Items go into the arguments bundle so they outlive recreation, but the listener and
         * callback are only assigned to fields.
         */
        fun newInstance(
            items: List<SimplePickerItem>,
            listener: SimplePickerListener,
            dismissCallback: () -> Unit
        ): SimplePickerDialog {
            return SimplePickerDialog().apply {
                this.listener = listener
                this.dismissCallback = dismissCallback
                this.arguments = Bundle().apply {
                    putParcelableArray(EXTRA_ITEMS, items.toTypedArray())
                }
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is not kept in the saved state, so a recreated picker closes itself
        if (savedInstanceState != null && listener == null) {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a binding no toolbar, search or list is set up.
        val binding = this.binding ?: return

        with(binding.toolbar) {
            setupToolbarCloseIcon(this)
            setOnCloseButtonClickListener { dismiss() }
        }

        val textInputLayout = binding.search
        setupSearchField(textInputLayout)

        // The listener runs before dismiss(), so the caller receives the item before onDismiss
        // fires the dismiss callback.
        val simplePickerAdapter = SimplePickerAdapter(getItems()) { item ->
            listener?.onItemSelected(item)
            dismiss()
        }

        // The watcher reads the field's current text on each change and passes it to the adapter's
        // filter.
        binding.search.editText?.addTextChangedListener(FilterTextWatcher(simplePickerAdapter, textInputLayout))

        with(binding.list) {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            addSeparatorDecoration(this)
            adapter = simplePickerAdapter
        }

        // This picker has no extra content, so that area is hidden.
        binding.extraContent.visibility = View.GONE
    }

    private fun getItems(): List<SimplePickerItem> {
        // Missing arguments data yields an empty list, and any array entry that is not a
        // SimplePickerItem is dropped.
        return requireArguments().getParcelableArray(EXTRA_ITEMS)?.mapNotNull { it as? SimplePickerItem } ?: emptyList()
    }

    /**
     * Ignores the CharSequence passed to onTextChanged and filters by the layout's edit text, so
     * an empty field filters with empty text.
     */
    class FilterTextWatcher(
        private val adapter: SimplePickerAdapter,
        private val layout: SNSTextInputLayout,
    ) : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(p0: Editable?) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            adapter.filter.filter(layout.editText?.text)
        }
    }
}
