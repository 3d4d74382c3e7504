package com.zendelin.apkservpul.ui

import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppUtils

@RunWith(RobolectricTestRunner::class)
class uisxTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun onAnEmptyDatabaseTheConfigIsDownloadedAndTheRegisteredNumberAsked() {
        val launcher = Stands.launcherIntent(app)
        assertEquals(uisx::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(uisx::class.java, launcher).setup().get()
        Stands.waitFor { Stands.grantRequestedPermissions(splash).takeIf { it } }
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiNohp::class.java.name, next.component!!.className)
        assertEquals("center@j003.chat.example;cs@j003.chat.example", AppUtils.findFieldText("17", app))
        assertTrue(splash.isFinishing)
    }
}
