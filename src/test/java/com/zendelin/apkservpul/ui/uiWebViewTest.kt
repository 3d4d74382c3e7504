package com.zendelin.apkservpul.ui

import android.webkit.WebView
import android.support.design.widget.NavigationView
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.DataStore
import unnamed.ResellerDatabase

@RunWith(RobolectricTestRunner::class)
class uiWebViewTest {
    private fun loadedUrl() = shadowOf(
        Robolectric.setupActivity(uiWebView::class.java).findViewById<WebView>(R.id.websiteku)
    ).lastLoadedUrl

    @Test
    fun webReportOpensTheOfficialPageOfTheReseller() {
        // Set before the first activity is built. Only the recorded URL is compared.
        uiWebView.officialUrl = "http://127.0.0.1:8/"
        // from the login screen: no reseller row yet
        assertEquals("http://127.0.0.1:8/", loadedUrl())
        val db = ResellerDatabase(RuntimeEnvironment.getApplication())
        // insertReseller leaves official unset, so raw SQL fills it on every row.
        db.insertReseller("R1", "0812", "1234", "35")
        db.writableDatabase.execSQL("UPDATE TABLE_RS SET official = ?", arrayOf("http://127.0.0.1:8/report/R1"))
        assertEquals("http://127.0.0.1:8/report/R1", loadedUrl())
    }

    @Test
    fun theDrawersWebReportOpensTheOfficialPageTheServerSent() {
        Stands.start()
        try {
            val menu = Stands.registeredLaunch(RuntimeEnvironment.getApplication())
            menu.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_web, 0)
            // The intent the drawer item started. If it were null, building the activity would
            // fail.
            val page = Robolectric.buildActivity(uiWebView::class.java, Stands.nextScreen(menu.application)).setup().get()
            assertEquals(DataStore.data.server["official"], shadowOf(page.findViewById<WebView>(R.id.websiteku)).lastLoadedUrl)
        } finally {
            Stands.stop()
        }
    }
}
