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

/**
 * Converts applicant data fields into form items tagged "appdata".
 */
public abstract class FormItemMapper {

    public static FormItem toFormItem$default(ApplicantData.Field eVar, String str, int i, Object obj) {
        // Bit 0 of the mask means the id was not supplied, so it becomes null.
        return toFormItem(eVar, (i & 1) != 0 ? null : str);
    }

    @NotNull
    public static final FormItem toFormItem(@NotNull ApplicantData.Field eVar, @Nullable String str) {
        String str2 = null;
        if (!(eVar instanceof ApplicantData.Field.Select)) {
            if (!(eVar instanceof ApplicantData.Field.Plain)) {
                throw new NoWhenBranchMatchedException();
            }
            // The value is shown as its string form, so a null value becomes "null".
            String string = String.valueOf(((ApplicantData.Field.Plain) eVar).getValue());
            return new FormItem.Text(string, "appdata");
        }
        ApplicantData.Field.Select select = (ApplicantData.Field.Select) eVar;
        Iterable<ApplicantData.Field.Select.Option> selectOptions = select.getOptions();
        ArrayList<FieldOption> options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectOptions, 10));
        for (ApplicantData.Field.Select.Option option : selectOptions) {
            options.add(new FieldOption(option.getKey(), option.getTitle()));
        }
        // The given id may be null; the select field's name becomes the field name.
        FormField field = new FormField(str, select.getName(), options);
        // The selected index may be out of range, in which case no value is preselected.
        FieldOption hVar = CollectionsKt.getOrNull(options, select.getSelectedIndex());
        if (hVar != null) {
            str2 = hVar.getValue();
        }
        // The preselected value is the key of the option at the selected index, or null.
        return new FormItem.Select(field, "appdata", str2, false);
    }
}
