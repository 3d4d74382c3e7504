/*
 * Checks that uiTentang shows the about text the launcher stored. A registered launch through uisx
 * runs until it starts its next screen, with requested permissions granted on each poll. A fresh
 * uiTentang then must load exactly DataStore's "tentang" value as its WebView data.
 */
package com.zendelin.apkservpul.ui

import android.webkit.WebView
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.DataStore

@RunWith(RobolectricTestRunner::class)
class uiTentangTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun theAboutTextTheLauncherStoredFromTheServerIsShown() {
        Stands.registeredReseller(app)
        val splash = Robolectric.buildActivity(uisx::class.java, Stands.launcherIntent(app)).setup().get()
        // Permissions are granted inside the poll, so whatever uisx requests along the way is
        // answered before it moves on.
        Stands.waitFor { Stands.grantRequestedPermissions(splash); Stands.nextScreen(app) }
        val screen = Robolectric.buildActivity(uiTentang::class.java).setup().get()
        val page = shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals(DataStore.data.server["tentang"], page.data)
    }
}
