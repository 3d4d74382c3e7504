/*
 * Shows a single web page inside the app. onCreate reads the stored official URL once, uses
 * officialUrl when that is empty, and loads the result into a WebView that keeps link navigation
 * inside itself. The back key and the toolbar's up arrow then choose between stepping back through
 * page history and closing the screen.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zendelin.tsreload2.R
import unnamed.ResellerDatabase

/**
 * Web report screen (drawer "nav_web", login "tvWebReport"): opens the reseller's official web
 * page, the URL the server sends as "official" and LocalStore keeps in TABLE_RS (getOfficial).
 * Before any reseller row exists (from the login screen) it opens officialUrl.
 */
class uiWebView : AppCompatActivity() {
    companion object {
        /** The same page LocalStore.insertReseller stores until the server sends its own. */
        var officialUrl: String = "http://vendor.example"
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_web_view)
        supportActionBar?.apply {
            title = getString(R.string.override_name)
            subtitle = "Web Report"
            setDisplayHomeAsUpEnabled(true)
        }
        webView = findViewById(R.id.websiteku)
        // Lets the page's scripts run and use DOM storage; without these settings such pages would
        // not work in the view.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links of the report open in this view, not in the browser.
        webView.webViewClient = WebViewClient()
        val db = ResellerDatabase(this)
        val official = db.getOfficial()
        db.close()
        webView.loadUrl(if (official == "") officialUrl else official)
    }

    override fun onBackPressed() {
        // Back steps through the page history first and leaves the screen only from the first
        // page.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen directly instead of stepping back through page history.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
