package com.galledex.shadows

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReaderFactory
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/**
 * STAND-IN for a travel document's chip (a device): it answers the reader's commands from the data it is
 * given. It opens its files only after the reader proves the access data (document number, dates of birth
 * and expiry, YYMMDD) with the answer to its challenge, and refuses a wrong answer (6300). After
 * [loseAfter] commands the tag is lost (TagLostException). [tag] gives the tag a reader is handed; the
 * IsoDep shadow below hands each command of that tag to the chip.
 */
class MrtdChip(
    private val documentNumber: String,
    private val dateOfBirth: String,
    private val dateOfExpiry: String,
    private val files: Map<Int, ByteArray>,
) {
    var loseAfter = Int.MAX_VALUE
    private var commands = 0
    private var challenge: ByteArray? = null
    private var authenticated = false
    private var selected: ByteArray? = null

    fun tag(): Tag {
        val id = ByteArray(7).also(SecureRandom()::nextBytes)
        chips[id.toList()] = this
        return Tag.createMockTag(id, intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0)
    }

    @Synchronized
    fun answer(command: ByteArray): ByteArray {
        if (++commands > loseAfter) throw TagLostException("Tag was lost.")
        val data = if (command.size > 5) command.copyOfRange(5, 5 + (command[4].toInt() and 0xFF)) else ByteArray(0)
        return when (command[1].toInt() and 0xFF) {
            0xA4 -> when {
                command[2].toInt() == 0x04 -> if (data.contentEquals(APPLICATION)) OK else NOT_FOUND
                !authenticated -> DENIED
                else -> files[((data[0].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)]?.let { selected = it; OK } ?: NOT_FOUND
            }
            0x84 -> ByteArray(8).also(SecureRandom()::nextBytes).also { challenge = it } + OK
            0x82 -> {
                val expected = challenge?.let {
                    SNSKinegramNfcDocumentReaderFactory.answer(SNSKinegramNfcDocumentReaderFactory.accessKey(documentNumber, dateOfBirth, dateOfExpiry), it)
                }
                challenge = null
                authenticated = expected != null && expected.contentEquals(data)
                // After a good answer, commands stay plain and the answer is the status alone; a
                // real chip then needs secure messaging and returns its own cryptogram.
                if (authenticated) OK else REFUSED
            }
            0xB0 -> {
                val file = selected ?: return DENIED
                val offset = ((command[2].toInt() and 0xFF) shl 8) or (command[3].toInt() and 0xFF)
                if (offset > file.size) WRONG_OFFSET
                else file.copyOfRange(offset, minOf(file.size, offset + (command[4].toInt() and 0xFF))) + OK
            }
            else -> byteArrayOf(0x6D, 0x00)
        }
    }

    companion object {
        private val chips = ConcurrentHashMap<List<Byte>, MrtdChip>()
        private val APPLICATION = byteArrayOf(0xA0.toByte(), 0x00, 0x00, 0x02, 0x47, 0x10, 0x01)
        private val OK = byteArrayOf(0x90.toByte(), 0x00)
        private val NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        private val DENIED = byteArrayOf(0x69, 0x82.toByte())
        private val REFUSED = byteArrayOf(0x63, 0x00)
        private val WRONG_OFFSET = byteArrayOf(0x6B, 0x00)

        fun of(tag: Tag): MrtdChip? = chips[tag.id.toList()]
    }
}

/**
 * Robolectric's IsoDep shadow, with the commands of a chip's tag answered by that [MrtdChip] (enabled in
 * src/test/resources/robolectric.properties).
 */
@Implements(IsoDep::class)
class ShadowMrtdIsoDep : ShadowIsoDep() {
    private var chip: MrtdChip? = null

    @Implementation
    override fun __constructor__(tag: Tag) {
        chip = MrtdChip.of(tag)
    }

    @Implementation
    override fun transceive(data: ByteArray): ByteArray = chip?.answer(data) ?: super.transceive(data)
}
