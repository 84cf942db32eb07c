package com.ixrevan.sns.internal.features.presentation.preview

import android.nfc.tech.IsoDep
import com.galledex.shadows.MrtdChip
import com.ixrevan.sns.internal.core.domain.AppContainer
import com.ixrevan.sns.internal.core.domain.ConfigProvider
import com.ixrevan.sns.internal.features.data.model.common.MrtdPassportDocument
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdPassportReadUseCase
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MrtdReadUseCase
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kycbackend.KycBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MrtdReadTest {
    private val backend = KycBackend(JsonObject(emptyMap()), mapOf("en" to JsonObject(emptyMap())))
    private lateinit var container: AppContainer
    private lateinit var applicant: KycBackend.Applicant
    private val chip = MrtdChip("L898902C", "740812", "120415", mapOf(0x0101 to "P<UTOERIKSSON".toByteArray(), 0x0102 to ByteArray(600) { it.toByte() }))

    @Before
    fun setUp() {
        val baseUrl = backend.start()
        applicant = backend.addApplicant("applicant-1", "token-1")
        container = AppContainer(RuntimeEnvironment.getApplication(), ConfigProvider(baseUrl, "token-1"))
    }

    @After
    fun tearDown() = backend.close()

    private fun passport(applicantId: String = "applicant-1", birth: String = "740812") = MrtdPassportDocument(
        "http://127.0.0.1/connector", "client", "access", applicantId, "IDENTITY", "PASSPORT", "validation-1", "L898902C", birth, "120415",
    )

    private fun read(document: MrtdPassportDocument, progress: MutableList<Int> = mutableListOf()) = runBlocking {
        MrtdPassportReadUseCase(container.documentUploadRepository, container.commonRepository, document)
            .read(IsoDep.get(chip.tag())) { progress += it }
    }

    @Test
    fun chipReadIsSubmitted() {
        val progress = mutableListOf<Int>()
        assertEquals(MrtdReadUseCase.Success, read(passport(), progress))
        assertEquals(listOf(24, 56, 64, 100), progress)
        assertEquals("validation-1", applicant.chipReads.single()["mrtdData1"].toString().trim('"'))
    }

    @Test
    fun lostTagWrongAccessDataAndRefusedSubmission() {
        assertEquals(MrtdReadUseCase.AuthFailed, read(passport(birth = "740813")))
        chip.loseAfter = 4
        assertEquals(MrtdReadUseCase.TagLost, read(passport()))
        chip.loseAfter = Int.MAX_VALUE
        assertEquals(MrtdReadUseCase.ReadFailed::class, read(passport(applicantId = "someone-else"))::class)
        assertEquals(MrtdReadUseCase.AuthFailed, read(passport(birth = "7408")))
    }
}
