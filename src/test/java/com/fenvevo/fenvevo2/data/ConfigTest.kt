/*
 * Checks under Robolectric that Config settings and the user held by LocalStorage read back what
 * was written. It starts from the defaults of screen mode 0 and the agreement not accepted, and
 * covers clearing a value with null.
 */
package com.fenvevo.fenvevo2.data

import org.robolectric.RuntimeEnvironment
import com.fenvevo.fenvevo2.data.config.Config
import com.fenvevo.fenvevo2.data_model.AuthorizationType
import com.fenvevo.fenvevo2.data_model.FenvevoUser
import com.fenvevo.fenvevo2.data_model.preferences.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @Test
    fun settingsAndTheStoredUserRoundTrip() {
        assertEquals(0, Config.screenMode)
        assertFalse(Config.isAcceptAgreement)
        Config.screenMode = 2
        Config.durationScreenMode = 30
        Config.deviceId = "AA:BB:CC:DD:EE:FF"
        Config.isAcceptAgreement = true
        assertEquals(2, Config.screenMode)
        assertEquals(30, Config.durationScreenMode)
        assertEquals("AA:BB:CC:DD:EE:FF", Config.deviceId)
        assertTrue(Config.isAcceptAgreement)
        // Setting deviceId to null reads back as an empty string, not as null.
        Config.deviceId = null
        assertEquals("", Config.deviceId)

        val context = RuntimeEnvironment.getApplication()
        assertNull(LocalStorage(context).fenvevoUser)
        val user = FenvevoUser(name = "Ann", login = "ann@example.com", contributions = mutableListOf("c1"))
        LocalStorage(context).apply {
            fenvevoUser = user
            authorizationType = AuthorizationType.values().first()
            countEnterInApp = 3
        }
        // A new LocalStorage on the same context reads what another instance wrote, so the values
        // are stored outside the object.
        val restored = LocalStorage(context)
        assertEquals(user, restored.fenvevoUser)
        assertEquals(AuthorizationType.values().first(), restored.authorizationType)
        assertEquals(3, restored.countEnterInApp)
        // Assigning null clears the stored user for later instances too.
        restored.fenvevoUser = null
        assertNull(LocalStorage(context).fenvevoUser)
    }
}
