/*
 * Checks WavAudioRecorder under Robolectric. create gives null without the RECORD_AUDIO
 * permission; with it, the recorder writes a 44-byte WAV header followed by the samples a
 * ShadowAudioRecord source feeds it. The recording test calls setOutputFile, prepare,
 * setRecordMode, start, stop and release in that order, and polls the file size between start and
 * stop. The source is process-wide, so tearDown clears it after every test.
 */
package com.zoho.livechat.android.utils

import android.Manifest
import android.view.View
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class WavAudioRecorderTest {

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun withoutMicrophonePermissionNoRecorder() {
        assertNull(WavAudioRecorder.create(null, RuntimeEnvironment.getApplication()))
    }

    @Test
    fun recordsSamplesBehindAValidWavHeader() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every read delivers the samples 0x0102 (little endian: 02 01).
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (i % 2 == 0) 2 else 1
                Thread.sleep(5)
                return sizeInBytes
            }
        })
        val file = File(app.cacheDir, "note.wav")
        val recorder = WavAudioRecorder.create(View(app), app)!!
        recorder.setOutputFile(file.absolutePath)
        recorder.prepare()
        recorder.setRecordMode(true)
        recorder.start()
        val deadline = System.currentTimeMillis() + 5000
        // Waits until at least 4096 data bytes follow the header or five seconds pass; in the
        // second case the size assertion below fails.
        while (file.length() < 44 + 4096 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        recorder.stop()
        recorder.release()

        val bytes = file.readBytes()
        val header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        val dataSize = bytes.size - 44
        assertTrue(dataSize >= 4096)
        assertEquals("RIFF", String(bytes, 0, 4, Charsets.US_ASCII))
        // The RIFF size counts everything after its first 8 bytes: for a 44-byte header and 4096
        // data bytes it is 4132.
        assertEquals(bytes.size - 8, header.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8, Charsets.US_ASCII))
        assertEquals(16, header.getInt(16))
        assertEquals(1, header.getShort(20).toInt()) // PCM
        assertEquals(1, header.getShort(22).toInt()) // mono
        assertEquals(WavAudioRecorder.SAMPLE_RATE, header.getInt(24))
        // Byte rate is sample rate × channels × bytes per sample, so mono 16-bit gives SAMPLE_RATE
        // * 2; block align at offset 32 is 1 × 2.
        assertEquals(WavAudioRecorder.SAMPLE_RATE * 2, header.getInt(28))
        assertEquals(2, header.getShort(32).toInt())
        assertEquals(16, header.getShort(34).toInt())
        assertEquals("data", String(bytes, 36, 4, Charsets.US_ASCII))
        // The data size must equal the bytes actually present after the header, so the header
        // reflects the final length once recording ends.
        assertEquals(dataSize, header.getInt(40))
        assertArrayEquals(byteArrayOf(2, 1, 2, 1), bytes.copyOfRange(44, 48))
    }
}
