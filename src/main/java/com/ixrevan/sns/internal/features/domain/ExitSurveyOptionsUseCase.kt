package com.ixrevan.sns.internal.features.domain

import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FieldOption
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FormField
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository

/**
 * The exit survey's options: their keys come from the session's settings ("exitSurveyOptions").
 */
internal class ExitSurveyOptionsUseCase(private val dynamicRepository: DynamicRepository) {

    /**
     * The option keys of the settings loaded so far; none before they are loaded.
     */
    fun options(): List<String> =
        (dynamicRepository.getAgreementsSettings()?.values?.get("exitSurveyOptions") as? List<*>)
            ?.mapNotNull { it?.toString() }.orEmpty()

    /**
     * One multiple choice under [title]; each option is a (key, text) pair.
     */
    fun build(title: String?, options: List<Pair<String, String>>): FormItem = FormItem.Select(
        FormField(FIELD_ID, title, options.map { (key, text) -> FieldOption(key, text) }),
        PAGE,
        multiple = true,
    )

    /**
     * The select's field id and its page are both "exitSurvey", but they are separate constants.
     */
    private companion object {
        // Changing one does not change the other; each must be kept as the form reads it.
        const val FIELD_ID = "exitSurvey"
        const val PAGE = "exitSurvey"
    }
}
