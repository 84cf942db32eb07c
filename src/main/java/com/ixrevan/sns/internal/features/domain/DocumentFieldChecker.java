/*
 * Checks a field name against the agreement settings' field map, asking the repository for the
 * settings on every call.
 */
package com.ixrevan.sns.internal.features.domain;

import com.ixrevan.sns.internal.features.data.model.common.AgreementConfigHelper;
import com.ixrevan.sns.internal.features.data.model.common.AgreementsSettings;
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository;

import java.util.Map;

public final class DocumentFieldChecker {
    public final DynamicRepository repository;

    public DocumentFieldChecker(DynamicRepository dynamicRepository) {
        this.repository = dynamicRepository;
    }

    /**
     * Returns false when the settings or their field map are absent. With a map present, a null
     * name yields true; otherwise the name must be one of its keys.
     */
    public final boolean hasField(String name) {
        AgreementsSettings settings = this.repository.getAgreementsSettings();
        if (settings != null) {
            Map fields = AgreementConfigHelper.fieldsOf(settings);
            if (fields != null) {
                return name == null || fields.containsKey(name);
            }
        }
        return false;
    }
}
