package com.zendelin.apkservpul.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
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
import unnamed.ApiEndpoints
import unnamed.BeritaAdapter
import unnamed.BeritaItem

@RunWith(RobolectricTestRunner::class)
class uiBeritaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun newsListShowsEachItemWithItsPictureAndPage() {
        // an item without a picture is not listed
        synchronized(DataStore) { DataStore.data.news.add(mapOf("info" to "Tanpa gambar", "tanggal" to "2024-06-04 10:00:00", "url" to "", "content_html" to "<p>-</p>")) }
        val menu = Stands.registeredLaunch(app)
        menu.findViewById<View>(R.id.tvLihatSemua).performClick()
        // The screen is built from the intent the click started, so it gets whatever extras the
        // menu passes.
        val news = Robolectric.buildActivity(uiBerita::class.java, Stands.nextScreen(app)).setup().get()
        assertEquals("Berita dan Promo Terkini", news.supportActionBar!!.subtitle)
        val list = news.findViewById<RecyclerView>(R.id.rvInfoTerkini)
        val first = Stands.waitFor { list.getChildAt(0) }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("2024-06-01 08:00:00", "Promo Pulsa Telkomsel"),
            listOf(R.id.tvTanggal, R.id.tvInfo).map { first.findViewById<TextView>(it).text.toString() })
        // The WebView shadow records the last loadDataWithBaseURL call, so the row's HTML must
        // have been loaded with the asset folder as its base.
        val page = shadowOf(first.findViewById<WebView>(R.id.webViewBerita)).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", page.baseUrl)
        assertEquals("<p>Harga pulsa Telkomsel 5.000 dan 10.000 turun mulai hari ini.</p>", page.data)
        val picture = first.findViewById<ImageView>(R.id.imgBerita)
        // The first picture must have loaded before the rebinds, so the visibility checks below
        // start from a shown picture.
        Stands.waitFor { picture.drawable }

        // a row whose picture failed shows the picture of the next item bound to it
        val row = list.getChildViewHolder(first) as BeritaAdapter.BeritaViewHolder
        row.bind(BeritaItem("2024-06-02 08:00:00", "Hilang", ApiEndpoints.primaryBaseUrl + "hilang.png", "<p>-</p>")) {}
        Stands.waitFor { picture.takeIf { it.visibility == View.GONE } }
        row.bind(BeritaItem("2024-06-03 09:30:00", "Bayar PLN Tanpa Antri", ApiEndpoints.primaryBaseUrl + "img/promo2.png", "<p>-</p>")) {}
        // This is checked at once, without waiting, so binding itself must make the picture
        // visible again, before the new image has loaded.
        assertEquals(View.VISIBLE, picture.visibility)
    }
}
