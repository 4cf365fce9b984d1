/*
 * Checks that BLEDatabase keeps only connected devices across a reload. After clearing, two
 * scanned devices are added, one is marked connected with synced pictures, and the database is
 * saved; a later getDatabase returns just that device, no longer connected but with its pictures.
 * Deleting it and saving leaves the stored list empty.
 */
package com.fenvevo.fenvevo2.bluetooth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BLEDatabaseTest {
    @Test
    fun pairedDevicesAreKeptAcrossARestart() {
        val database = BLEDatabase.getDatabase()
        database.clearDatabase()
        database.addScannedBLEdevice(BLEDevice("AA:BB:CC:DD:EE:01", 0))
        database.addScannedBLEdevice(BLEDevice("AA:BB:CC:DD:EE:02", 0))
        val connected = BLEDevice("AA:BB:CC:DD:EE:01", 2).apply { setSyncedPicts(arrayListOf(7, 9)) }
        assertTrue(database.markDeviceAsConnected(connected))
        database.saveLocalDatabase()

        val reloaded = BLEDatabase.getDatabase().persistentDevs
        assertEquals(listOf("AA:BB:CC:DD:EE:01"), reloaded.map { it.id })
        assertFalse(reloaded[0].isConnected)
        assertEquals(listOf(7, 9), reloaded[0].syncedPicts.toList())

        BLEDatabase.getDatabase().apply {
            deleteFromPersistent(persistentDevs[0])
            saveLocalDatabase()
        }
        assertTrue(BLEDatabase.getDatabase().persistentDevs.isEmpty())
    }
}
