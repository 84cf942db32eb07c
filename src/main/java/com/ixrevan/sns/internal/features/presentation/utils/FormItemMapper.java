/*
 * Converts one applicant data field into a form item tagged with the source "appdata". A plain
 * field becomes a text item holding its value as a string. A select field becomes a select item:
 * its options are copied into key/title FieldOptions, and its preselected value comes from the
 * selected index. Any other Field subtype throws NoWhenBranchMatchedException.
 */
package com.ixrevan.sns.internal.features.presentation.utils;

import com.ixrevan.sns.internal.core.presentation.form.model.FormItem;
import com.ixrevan.sns.internal.features.data.model.common.ApplicantData;
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FieldOption;
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FormField;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FormItemMapper {

    @NotNull
    public static final FormItem toFormItem(@NotNull ApplicantData.Field applicantField, @Nullable String id) {
        String selectedValue = null;
        if (!(applicantField instanceof ApplicantData.Field.Select)) {
            if (!(applicantField instanceof ApplicantData.Field.Plain)) {
                throw new NoWhenBranchMatchedException();
            }
            // String.valueOf turns a null value into the text "null" rather than failing.
            String value = String.valueOf(((ApplicantData.Field.Plain) applicantField).getValue());
            return new FormItem.Text(value, "appdata");
        }
        ApplicantData.Field.Select select = (ApplicantData.Field.Select) applicantField;
        Iterable<ApplicantData.Field.Select.Option> selectOptions = select.getOptions();
        // Pre-sized to the option count when the options form a collection, and to 10 otherwise.
        ArrayList<FieldOption> options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectOptions, 10));
        for (ApplicantData.Field.Select.Option option : selectOptions) {
            options.add(new FieldOption(option.getKey(), option.getTitle()));
        }
        // The id may be null and is passed through unchanged as the field's id.
        FormField field = new FormField(id, select.getName(), options);
        // The selected index may be out of range, in which case no value is preselected.
        FieldOption selectedOption = CollectionsKt.getOrNull(options, select.getSelectedIndex());
        // For example, index 1 over two options picks the second option's value, while an index of
        // 5 or -1 leaves selectedValue null.
        if (selectedOption != null) {
            selectedValue = selectedOption.getValue();
        }
        return new FormItem.Select(field, "appdata", selectedValue, false);
    }
}
