/*
 * Converts a list of field definitions and a map of entered values into per-field states, each
 * recording the value and whether it is filled.
 */
package com.ixrevan.sns.internal.features.domain.geo;

import com.ixrevan.sns.internal.features.data.model.common.FieldGroup;
import com.ixrevan.sns.internal.features.data.model.common.FieldName;
import com.ixrevan.sns.internal.features.data.model.common.FieldState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public abstract class GeoFieldUtils {

    @NotNull
    public static final List<FieldState> toFieldStates(@NotNull List<FieldGroup.Field> list, @NotNull Map<String, ? extends Object> map) {
        // Delegates unchanged, so both methods give identical results.
        return mapFieldStates(list, map);
    }

    /**
     * Pairs each field with its string value from the map; a field counts as filled when its value is not blank.
     */
    @NotNull
    public static final List<FieldState> mapFieldStates(@NotNull List<FieldGroup.Field> list, @NotNull Map<String, ? extends Object> map) {
        ArrayList<FieldState> states = new ArrayList<>(list.size());
        for (FieldGroup.Field field : list) {
            FieldName name = field.getName();
            String value = null;
            // A field with no name is looked up under a null key. A value that is not a String,
            // such as an Integer 5, is treated as absent.
            Object raw = map.get(name != null ? name.getValue() : null);
            if (raw instanceof String) {
                value = (String) raw;
            }
            // A value of "   " is kept but marked unfilled. The output keeps the input order and
            // length.
            states.add(new FieldState(field, value, !(value == null || StringsKt.isBlank(value))));
        }
        return states;
    }
}
