/*
 * Keeps one ViewBinding inflated in a container and replaces it only when the class of the view
 * state changes. The last key and binding are kept between calls. Repeated bind calls with states
 * of one class reuse the same views and only rerun onBinded.
 */
package com.ixrevan.sns.internal.core.presentation.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.ixrevan.sns.core.presentation.base.StringProvider;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ViewBindingHolder {
    public StringProvider.ViewState lastKey;
    public ViewBinding binding;
    public final ViewGroup container;
    public final Function2 onBind;

    public ViewBindingHolder(
            ViewGroup container,
            Function2 onBind
    ) {
        this.container = container;
        this.onBind = onBind;
    }

    // Reuses the current binding while the key class stays the same, otherwise inflates a new one.
    public final ViewBinding bind(StringProvider.ViewState key, Function2 binder, Function1 onCreated,
            Function1 onBinded) {
        StringProvider.ViewState previousKey = lastKey;
        // Keys are compared by runtime class, not by equality, so two instances of one state class
        // that hold different data share a binding.
        if (previousKey != null && previousKey.getClass() == key.getClass()) {
            ViewBinding current = this.binding;
            if (current != null) {
                if (onBinded != null) {
                    onBinded.invoke(current);
                }
                return current;
            }
            // A matching key with no stored binding returns null without inflating again.
            return null;
        }
        ViewGroup container = this.container;
        // With no container, nothing is inflated or recorded, so the next call tries again.
        if (container == null) {
            return null;
        }
        // Old views are cleared first, so the container never holds two layouts at once.
        container.removeAllViews();
        ViewBinding binding = (ViewBinding) binder.invoke(LayoutInflater.from(this.container.getContext()), this.container);
        Function2 onBind = this.onBind;
        if (onBind != null) {
            // onBind gets the previous key, which is null on the first bind, and the new key
            // before the new key is stored.
            onBind.invoke(previousKey, key);
        }
        // The key is stored even when the binder returns null, so a later key of the same class
        // returns null without retrying.
        lastKey = key;
        this.binding = binding;
        if (binding != null) {
            // onCreated runs only for a newly inflated binding, while onBinded runs on every bind
            // that returns a binding.
            if (onCreated != null) {
                onCreated.invoke(binding);
            }
            if (onBinded != null) {
                onBinded.invoke(binding);
            }
        }
        return binding;
    }
}
