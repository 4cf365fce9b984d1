package com.polidea.rxandroidble2.mockclient

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the Fenvevo 32x32 LED display (rxandroidble2's mockclient is not served): one
 * display with its own state that answers reads, writes and notifications as the app's protocol
 * expects. Everything it answers is computed from its state and from what was written to it.
 * All work runs on the display's own thread, and a notification follows the write acknowledgement
 * by one connection interval, as on the air.
 *
 * [serial] is the number the display signs the FFE2 handshake with; a genuine display signs with
 * the processor id it reports on FFFD.
 */
class FenvevoDisplay(
    val name: String = "Fenvevo",
    val macAddress: String = "C8:FD:19:4A:00:01",
    val processorId: ByteArray = ByteArray(12) { (0x31 + it * 7).toByte() },
    private val serial: ByteArray = processorId,
    pictureIds: List<Int> = listOf(0x2001, 0x2002, 0x2003, 0x3004)
) {
    val radio: Scheduler = Schedulers.from(Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "$name-radio").apply { isDaemon = true }
    })
    @Volatile var battery = 87
    var firmware = "FV1.04"
    @Volatile var timeout = 10
    @Volatile var brightness = 60
    @Volatile var blePower = 0
    @Volatile var screenOn = true
    @Volatile var cleared = false
    /** Seconds each picture stays in timed mode (0: constant) and between slideshow pictures (0: off). */
    @Volatile var pictureSeconds = 0
    @Volatile var slideshowSeconds = 0
    @Volatile var shownId = pictureIds.firstOrNull() ?: 0
    @Volatile private var status = 0x04
    /** Picture id as written in the block header -> frames of 192 blocks of 16 bytes. */
    val pictures: MutableMap<Int, MutableList<ByteArray>> = Collections.synchronizedMap(LinkedHashMap())
    val ticker: MutableList<ByteArray> = Collections.synchronizedList(ArrayList())
    val realtime: MutableList<ByteArray> = Collections.synchronizedList(ArrayList())
    val tetris: MutableList<ByteArray> = Collections.synchronizedList(ArrayList())
    private var nextIdIndex = 0
    private val subjects = HashMap<Int, PublishSubject<ByteArray>>()

    init {
        pictureIds.forEach { pictures[it] = mutableListOf(ByteArray(FRAME_SIZE)) }
    }

    fun services(): List<BluetoothGattService> = listOf(
        service(0x180A, 0x2A26), service(0x180F, 0x2A19), service(0xFFE5, 0xFFE0, 0xFFE1, 0xFFE2),
        service(0xFFF0, 0xFFF1, 0xFFF2, 0xFFF3, 0xFFF4, 0xFFF5, 0xFFF6, 0xFFF7, 0xFFF8, 0xFFF9, 0xFFFB, 0xFFFC, 0xFFFD)
    )

    /** Turning notifications on for FFF5 starts the id listing from the first picture again. */
    fun notifications(uuid: UUID): PublishSubject<ByteArray> = synchronized(subjects) {
        if (short(uuid) == 0xFFF5) nextIdIndex = 0
        subjects.getOrPut(short(uuid)) { PublishSubject.create() }
    }

    fun read(uuid: UUID): ByteArray = when (short(uuid)) {
        0x2A19 -> byteArrayOf(battery.toByte())
        0x2A26 -> firmware.toByteArray()
        0xFFE1 -> byteArrayOf(blePower.toByte())
        0xFFF2 -> byteArrayOf(status.toByte())
        0xFFF3 -> bigEndian(shownId)
        0xFFF4 -> bigEndian(pictures.size)
        0xFFF8 -> byteArrayOf(timeout.toByte())
        0xFFF9 -> byteArrayOf(brightness.toByte())
        0xFFFD -> processorId.copyOf()
        else -> throw IllegalArgumentException("$uuid is not readable")
    }

    fun write(uuid: UUID, value: ByteArray) {
        when (short(uuid)) {
            0xFFE0 -> ticker.add(value.copyOf())
            0xFFE1 -> blePower = value[0].toInt() and 0xFF
            0xFFE2 -> notify(0xFFE2, sign(value))
            0xFFF1 -> storeBlock(value)
            0xFFF3 -> show(littleEndian(value))
            0xFFF5 -> if (value[0] == 0xA5.toByte()) notify(0xFFF5, nextId())
            0xFFF6 -> control(value)
            0xFFF7 -> { pictures.remove(littleEndian(value)); flashReady() }
            0xFFF8 -> timeout = value[0].toInt() and 0xFF
            0xFFF9 -> brightness = value[0].toInt() and 0xFF
            0xFFFB -> realtime.add(value.copyOf())
            0xFFFC -> tetris.add(value.copyOf())
            else -> throw IllegalArgumentException("$uuid is not writable")
        }
    }

    /** The handshake reply: the written bytes with the serial's bytes at the places the app checks. */
    private fun sign(written: ByteArray): ByteArray = written.copyOf(20).also {
        it[2] = serial[11]; it[6] = serial[1]; it[7] = serial[5]; it[13] = serial[1]; it[16] = serial[8]; it[17] = serial[3]
    }

    /** [index hi, index lo, id hi, id lo] for the next picture held, two bytes once all are listed. */
    private fun nextId(): ByteArray {
        val ids = synchronized(pictures) { pictures.keys.toList() }
        if (nextIdIndex >= ids.size) return byteArrayOf(0xFF.toByte(), 0xFF.toByte())
        return bigEndian(nextIdIndex) + bigEndian(ids[nextIdIndex++])
    }

    /** [id hi, id lo, block, frame, 16 bytes]: FFF2 tells 0x01 per block, then 0x04 once a frame is flashed. */
    private fun storeBlock(packet: ByteArray) {
        val id = (packet[0].toInt() and 0xFF shl 8) or (packet[1].toInt() and 0xFF)
        val block = packet[2].toInt() and 0xFF
        val frame = packet[3].toInt() and 0xFF
        if (block == 0 && frame == 0) pictures[id] = mutableListOf()
        val frames = pictures.getOrPut(id) { mutableListOf() }
        while (frames.size <= frame) frames.add(ByteArray(FRAME_SIZE))
        System.arraycopy(packet, 4, frames[frame], block * 16, 16)
        status = 0x01
        notify(0xFFF2, byteArrayOf(0x01))
        if (block == BLOCKS - 1) flashReady()
    }

    private fun show(id: Int) {
        if (!pictures.containsKey(id)) return
        shownId = id
        cleared = false
        notify(0xFFF3, bigEndian(id))
    }

    private fun control(command: ByteArray) {
        val arg = if (command.size > 2) command[2].toInt() and 0xFF else 0
        when ((command[0].toInt() and 0xFF shl 8) or (command[1].toInt() and 0xFF)) {
            0x0201 -> screenOn = true
            0x0205, 0x0200 -> screenOn = false
            0x0206 -> { pictureSeconds = arg; slideshowSeconds = 0 }
            0x0702 -> slideshowSeconds = arg
            0x0700 -> { slideshowSeconds = 0; cleared = false }
            0x0701 -> cleared = true
            0xEAE0 -> { pictures.clear(); shownId = 0; flashReady() }
        }
    }

    private fun flashReady() {
        status = 0x04
        notify(0xFFF2, byteArrayOf(0x04))
    }

    private fun notify(characteristic: Int, value: ByteArray) {
        val subject = synchronized(subjects) { subjects[characteristic] } ?: return
        radio.scheduleDirect({ subject.onNext(value) }, CONNECTION_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    private fun service(uuid: Int, vararg characteristics: Int) =
        BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            characteristics.forEach {
                addCharacteristic(BluetoothGattCharacteristic(uuid(it), PROPERTIES, PERMISSIONS))
            }
        }

    private fun bigEndian(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())

    private fun littleEndian(value: ByteArray) = (value[1].toInt() and 0xFF shl 8) or (value[0].toInt() and 0xFF)

    companion object {
        /** A notification goes out one connection interval after the write that caused it. */
        const val CONNECTION_INTERVAL_MS = 15L
        const val BLOCKS = 192
        const val FRAME_SIZE = BLOCKS * 16
        private const val PROPERTIES = BluetoothGattCharacteristic.PROPERTY_READ or
                BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY
        private const val PERMISSIONS = BluetoothGattCharacteristic.PERMISSION_READ or
                BluetoothGattCharacteristic.PERMISSION_WRITE

        fun uuid(short: Int): UUID = UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", short))

        fun short(uuid: UUID) = (uuid.mostSignificantBits ushr 32).toInt() and 0xFFFF
    }
}
