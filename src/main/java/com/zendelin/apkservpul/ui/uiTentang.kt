/*
 * Shows an About page by rendering HTML text from the reseller database in a WebView. JavaScript
 * and DOM storage are enabled and caching is off. The action bar carries the app name, a fixed
 * subtitle and an up arrow that closes the screen.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import com.zendelin.tsreload2.R
import unnamed.ResellerDatabase
import unnamed.ViewIds

class uiTentang : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_tentang)
        // Fails with a NullPointerException if the theme supplies no action bar.
        val ab = supportActionBar!!

        val tebals = arrayOf<CharSequence>(
                getString(R.string.override_name),"Tentang Aplikasi")
        ab.setTitle(tebals[0])
        ab.setSubtitle(tebals[1])

        // The up arrow arrives as the home item handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true)


        val rdb = ResellerDatabase(this)
        val ins = rdb.getAbout()


        val wv = findViewById<WebView>(ViewIds.webView)

        val set = wv.settings
        set.javaScriptEnabled = true
        set.domStorageEnabled = true
        set.blockNetworkImage = false
        set.cacheMode = WebSettings.LOAD_NO_CACHE
        set.setSupportZoom(false);


        wv.requestFocusFromTouch()
        wv.isDrawingCacheEnabled = true
        // Relative links and images in the HTML resolve against this asset base URL, and no
        // history URL is set.
        wv.loadDataWithBaseURL("file:android_asset/", ins, "text/html", "utf-8", null);


    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Both the platform home id and an app-defined home id close the screen.
        if (id == android.R.id.home || id == R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
