package com.ixrevan.sns.internal.core.domain

import android.content.Context
import com.ixrevan.sns.internal.features.data.network.ApiClient
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantDataSource
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepositoryAdapter
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepositoryImpl
import com.ixrevan.sns.internal.features.data.repository.applicant.DocumentUploadRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository
import com.ixrevan.sns.internal.features.data.repository.support.SupportRepository
import com.ixrevan.sns.internal.features.domain.DocumentSidenessRepository
import com.ixrevan.sns.internal.features.domain.DocumentTypeDetector
import com.ixrevan.sns.internal.features.domain.DocumentTypeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Joins the SDK's parts for one session: the HTTP client, the repositories over it and the use cases
 * the screens are given.
 */
internal class AppContainer(
    val context: Context,
    val configProvider: ConfigProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = ApiClient(configProvider)
    private val applicantRepository = ApplicantRepositoryImpl(client.applicantApi, client.resourceApi, client.sdkApi, configProvider, client.json)

    val commonRepository = CommonRepository(client.sdkApi, configProvider)
    val dynamicRepository = DynamicRepository(commonRepository, scope)

    /**
     * The screens ask for the loaded config under this name too.
     */
    val dataRepository: DynamicRepository get() = dynamicRepository
    val applicantDataSource: ApplicantDataSource get() = applicantRepository
    val documentUploadRepository: DocumentUploadRepository = ApplicantRepositoryAdapter(applicantRepository)
    val documentRepository = DocumentTypeRepository(dynamicRepository)
    val documentSidenessRepository = DocumentSidenessRepository(dynamicRepository)
    val documentTypeDetector = DocumentTypeDetector(dynamicRepository, documentRepository, documentSidenessRepository)
    val extensionsRepository = ExtensionsRepository()
    val settingsRepository = SettingsRepository(context)
    val supportRepository = SupportRepository()
}
