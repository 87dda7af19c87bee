/*
 * Produces a playable WAV file from the microphone while driving a level meter. The caller's
 * thread runs the lifecycle methods and owns the state field. One recording thread reads samples
 * and appends them under fileLock. stop flips the state, waits for that thread and then patches
 * the header under the same lock, so no samples land after the sizes are written. Any call out of
 * order sets ERROR, and later calls keep failing until release resets the recorder to
 * INITIALIZING.
 */
package com.zoho.livechat.android.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import android.view.View
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max

/**
 * Records the microphone through [AudioRecord] as 16-bit PCM, mono, into a WAV file: prepare() writes
 * the RIFF header with empty sizes, a recording thread appends the samples, and stop() writes the
 * real RIFF and data sizes into the header. The level of the sound scales [meterView].
 *
 * Order of calls: create, setOutputFile, prepare, (setRecordMode), start, (setRecording), stop, release.
 */
class WavAudioRecorder private constructor(
    private val meterView: View?,
    private val sampleRate: Int = SAMPLE_RATE
) {

    private enum class State { INITIALIZING, READY, RECORDING, STOPPED, ERROR }

    @Volatile
    private var state = State.INITIALIZING

    private var outputPath: String? = null
    private var audioRecord: AudioRecord? = null
    private var output: RandomAccessFile? = null
    private var bufferSize = 0
    private var recordThread: Thread? = null
    private val fileLock = Any()

    /** Bytes of samples written after the header (touched by the recording thread until it ends). */
    @Volatile
    private var dataBytes = 0L

    /** Whether the samples go to the file (true) or are only measured for the level (false). */
    @Volatile
    private var recordMode = true

    /** False while the recording is held (samples read but not kept). */
    @Volatile
    private var recording = true

    /** The WAV file to write; call before [prepare]. */
    fun setOutputFile(path: String) {
        if (state != State.INITIALIZING) {
            state = State.ERROR
            return
        }
        outputPath = path
    }

    /** Opens the microphone and the output file and writes the header. */
    @SuppressLint("MissingPermission")
    fun prepare() {
        if (state != State.INITIALIZING || outputPath == null) {
            state = State.ERROR
            return
        }
        try {
            // Example: at 44,100 Hz mono 16-bit, 100 ms is 44,100 × 2 × 1 / 10 = 8,820 bytes,
            // which is used whenever it exceeds the platform minimum.
            val minBuffer = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_CONFIG, ENCODING)
            // At least 100 ms of audio per read.
            bufferSize = max(minBuffer, sampleRate * BYTES_PER_SAMPLE * CHANNELS / 10)
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL_CONFIG, ENCODING, bufferSize)
            audioRecord = record
            // An AudioRecord can be constructed yet not be initialised, so its state is checked.
            // Throwing here routes to the catch, which releases it through closeQuietly.
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                throw IllegalStateException("AudioRecord could not be initialised")
            }
            val file = RandomAccessFile(File(outputPath!!), "rw")
            output = file
            // Truncating drops any earlier content at the path. The 44-byte header is then written
            // with zero sizes, which stop overwrites.
            file.setLength(0)
            file.write(wavHeader(sampleRate, CHANNELS, BITS_PER_SAMPLE, 0L))
            dataBytes = 0L
            state = State.READY
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            closeQuietly()
            state = State.ERROR
        }
    }

    /** Whether the samples are written to the file (true, the default) or only drive the level. */
    fun setRecordMode(writeToFile: Boolean) {
        recordMode = writeToFile
    }

    /** Holds (false) or resumes (true) keeping samples while recording. */
    fun setRecording(active: Boolean) {
        recording = active
    }

    /** Starts recording on a background thread. */
    fun start() {
        val record = audioRecord
        if (state != State.READY || record == null) {
            state = State.ERROR
            return
        }
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            LiveChatUtil.log(e)
            state = State.ERROR
            return
        }
        // The state must be RECORDING before the thread starts; otherwise the loop condition would
        // fail at once and the thread would exit without reading.
        state = State.RECORDING
        recordThread = Thread({ recordLoop(record) }, "siq-wav-recorder").apply { start() }
    }

    private fun recordLoop(record: AudioRecord) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val buffer = ByteArray(bufferSize)
        val file = output ?: return
        while (state == State.RECORDING) {
            val read = record.read(buffer, 0, buffer.size)
            // Zero bytes means nothing was ready, and the loop reads again. A negative value is an
            // AudioRecord error code and ends the thread.
            if (read <= 0) {
                if (read < 0) {
                    LiveChatUtil.log("WavAudioRecorder: read failed ($read)")
                    break
                }
                continue
            }
            // The meter is updated even when samples are not kept, which is what record mode false
            // and a held recording rely on.
            showLevel(buffer, read)
            if (recordMode && recording) {
                // The return inside this inline lock block leaves recordLoop entirely, so the
                // thread ends as soon as it sees that stop has taken over. A write failure also
                // ends it, leaving dataBytes at what was actually written.
                val written = synchronized(fileLock) {
                    // stop() may have patched the header meanwhile: nothing more goes to the file.
                    if (state != State.RECORDING) return
                    try {
                        file.write(buffer, 0, read)
                        dataBytes += read
                        true
                    } catch (e: IOException) {
                        LiveChatUtil.log(e)
                        false
                    }
                }
                if (!written) break
            }
        }
    }

    private fun showLevel(buffer: ByteArray, length: Int) {
        val view = meterView ?: return
        var peak = 0
        var i = 0
        while (i + 1 < length) {
            // Rebuilds each little-endian 16-bit sample from a low and a high byte, the high byte
            // carrying the sign. Bytes 0x00 0x80 give -32768 and so a peak of 32768, and an odd
            // trailing byte is ignored.
            val sample = (buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)
            peak = max(peak, abs(sample.toShort().toInt()))
            i += 2
        }
        // Maps the peak to a scale between 1 and 1.5: silence gives 1.0, a peak of 16,384 gives
        // 1.25 and full scale gives 1.5. The change is posted because this runs off the main
        // thread.
        val scale = 1f + 0.5f * (peak / 32768f)
        view.post {
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    /** Stops recording and writes the real sizes into the WAV header. */
    fun stop() {
        if (state != State.RECORDING) {
            state = State.ERROR
            return
        }
        // Setting STOPPED first is what makes the recording thread leave its loop. The join waits
        // at most two seconds. If the thread is still inside a read, the state check under
        // fileLock keeps its next write from landing after the patch.
        state = State.STOPPED
        try {
            recordThread?.join(JOIN_TIMEOUT_MS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        recordThread = null
        runCatching { audioRecord?.stop() }.onFailure { LiveChatUtil.log(it) }
        synchronized(fileLock) {
            try {
                output?.let { file ->
                    file.seek(4)
                    // The RIFF size at offset 4 is the file length minus 8, which is 36 +
                    // dataBytes, and the data size sits at offset 40. Example: one second of
                    // samples, 88,200 bytes, gives 88,236 and 88,200.
                    file.write(intLe((36 + dataBytes).toInt()))
                    file.seek(40)
                    file.write(intLe(dataBytes.toInt()))
                }
            } catch (e: IOException) {
                LiveChatUtil.log(e)
                state = State.ERROR
            }
            runCatching { output?.close() }
            output = null
        }
        meterView?.post {
            meterView.scaleX = 1f
            meterView.scaleY = 1f
        }
    }

    /** Frees the microphone (stopping a running recording first). */
    fun release() {
        // Stopping first patches the header. closeQuietly then frees the AudioRecord, which stop
        // leaves allocated, and any file still open, so the recorder can be set up again from
        // setOutputFile.
        if (state == State.RECORDING) stop()
        closeQuietly()
        state = State.INITIALIZING
        outputPath = null
    }

    private fun closeQuietly() {
        runCatching { output?.close() }
        output = null
        runCatching { audioRecord?.release() }
        audioRecord = null
    }

    companion object {
        const val SAMPLE_RATE = 44100
        private const val CHANNELS = 1
        private const val BITS_PER_SAMPLE = 16
        private const val BYTES_PER_SAMPLE = BITS_PER_SAMPLE / 8
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val JOIN_TIMEOUT_MS = 2000L

        /**
         * A recorder whose sound level scales [meterView]; null without a context or without the
         * RECORD_AUDIO permission.
         */
        @JvmStatic
        fun create(meterView: View?, context: Context?): WavAudioRecorder? {
            // An explicit context wins, else the meter view's context is used. Without the
            // permission no recorder is made, so callers must handle null.
            val ctx = context ?: meterView?.context ?: return null
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            return WavAudioRecorder(meterView)
        }

        /** The 44-byte header of a PCM WAV file holding [dataBytes] bytes of samples. */
        internal fun wavHeader(sampleRate: Int, channels: Int, bitsPerSample: Int, dataBytes: Long): ByteArray {
            // Example: 44,100 Hz, one channel and 16 bits give a byte rate of 88,200 and a block
            // align of 2.
            val byteRate = sampleRate * channels * bitsPerSample / 8
            return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray(Charsets.US_ASCII))
                putInt((36 + dataBytes).toInt())
                put("WAVE".toByteArray(Charsets.US_ASCII))
                put("fmt ".toByteArray(Charsets.US_ASCII))
                putInt(16)
                putShort(1) // PCM
                putShort(channels.toShort())
                putInt(sampleRate)
                putInt(byteRate)
                putShort((channels * bitsPerSample / 8).toShort())
                putShort(bitsPerSample.toShort())
                put("data".toByteArray(Charsets.US_ASCII))
                putInt(dataBytes.toInt())
            }.array()
        }

        private fun intLe(value: Int): ByteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()
    }
}
