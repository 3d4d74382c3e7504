/*
 * Shows a pull-to-refresh list of news and promo items fetched from the server. On launch and on
 * every swipe, reloadNews calls loadNews. loadNews encrypts a request value built from a path, a
 * device detail string and the current Jakarta time, then enqueues an asynchronous Retrofit call.
 * On response it replaces the RecyclerView adapter with a fresh list. Both outcomes stop the
 * spinner, and a failure leaves the current list shown.
 */
package com.zendelin.apkservpul.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import com.zendelin.tsreload2.R
import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.BeritaAdapter
import unnamed.BeritaItem
import unnamed.ResellerResponse
import unnamed.SpaceItemDecoration
import unnamed.ViewIds

class uiBerita : AppCompatActivity() {

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_berita)

        // The double-bang throws if the theme supplies no action bar.
        supportActionBar!!.apply {
            title = getString(R.string.override_name)
            subtitle = "Berita dan Promo Terkini"
            setDisplayHomeAsUpEnabled(true) // Enable the back button
        }

        recyclerView = findViewById<RecyclerView>(ViewIds.rvInfoTerkini).apply {
            layoutManager = LinearLayoutManager(this@uiBerita, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SpaceItemDecoration(5))
            setHasFixedSize(true)
        }
        swipeRefresh = findViewById(ViewIds.srTiket)
        swipeRefresh.setOnRefreshListener { reloadNews() }

// Show spinner on launch
        swipeRefresh.post {
            swipeRefresh.isRefreshing = true
            reloadNews()
        }

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both the platform home id and the app's own home id close the activity as up
            // navigation.
            android.R.id.home, R.id.home -> {
                finish() // Handle back navigation
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadNews(ctx: Context, rcView: RecyclerView) {
        // The timestamp is appended last, so each request's encrypted value differs even for the
        // same device.
        val detail = AppUtils.buildDetailString(ctx)
        val encUrl = AppUtils.encryptValue(
            ApiConstants.ApiPaths.INFO_TERKINI_PATH + detail + AppUtils.getJakartaDateTime()
        )
        val call = ApiClientProvider().getApiService().fetchLatestInfo("tsreload", "apk", encUrl)

        call.enqueue(object : Callback<ResellerResponse> {
            override fun onResponse(call: Call<ResellerResponse>?, response: Response<ResellerResponse>?) {
                // Cleared first, so the spinner stops even when the body is empty or unparsable.
                swipeRefresh.isRefreshing = false
                // Retrofit gives a null body for unsuccessful HTTP codes, which leads to an empty
                // list below.
                val body: ResellerResponse? = response?.body()
                val latestinfos = body?.latestInfos

                // A new list is built on each load, so results replace rather than append. A null
                // latestInfos yields an empty list, clearing the old items.
                var listberita:ArrayList<BeritaItem> = arrayListOf<BeritaItem>()
                if (latestinfos != null) {
                    for ( info in latestinfos) {
                        // Entries without a URL are skipped
                        if(!info.url.isNullOrEmpty()){
                            // A null date, info or content field becomes the text "null" through
                            // Kotlin's nullable toString.
                            listberita.add(BeritaItem(
                                info.date.toString(),
                                info.info.toString(),
                                info.url.toString(),
                                info.contentHtml.toString()
                            ))
                        }

                    }
                }

                // The click callback is empty, so tapping an item triggers nothing from here.
                rcView.adapter=BeritaAdapter(listberita) { };


            }

            // The adapter is left untouched, so the previous items remain visible.
            override fun onFailure(call: Call<ResellerResponse>?, t: Throwable?) {
                swipeRefresh.isRefreshing = false

            }
        })


    }

    /**
     * It relies on recyclerView, which onCreate assigns, so it must not run before onCreate.
     */
    fun reloadNews(){
        loadNews(this,recyclerView);
    }
}
