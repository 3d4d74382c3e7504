/*
 * Shows the registered numbers in a pull-to-refresh list. onCreate sets up the RecyclerView and
 * the SwipeRefreshLayout, then posts a first refresh so the spinner shows while reloadInfo calls
 * loadInfo; each later pull calls reloadInfo again. loadInfo sends one asynchronous Retrofit
 * request, and both of its callbacks stop the spinner and put a new NoterDaftarAdapter on the
 * list. The recyclerView and swipeRefresh fields are set in onCreate and must be set before
 * reloadInfo runs.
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
import unnamed.InfoTerkini
import unnamed.NoterDaftarAdapter
import unnamed.PhoneListResponse
import unnamed.SpaceItemDecoration
import unnamed.ViewIds

class uiNoTerdaftar : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_no_terdaftar)
        val actionBar = supportActionBar
        // The `!!` assumes the activity theme supplies a support action bar; without one, onCreate
        // throws here.
        actionBar!!.title = getString(R.string.override_name)
        actionBar.subtitle = "Nomor Terdaftar"
        actionBar.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(ViewIds.rvInfoTerkini)
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(5))
        recyclerView!!.setHasFixedSize(true)
        swipeRefresh = findViewById<SwipeRefreshLayout>(ViewIds.srTiket)
        (swipeRefresh as SwipeRefreshLayout).setOnRefreshListener { reloadInfo() }
        (swipeRefresh as SwipeRefreshLayout).post {
            (swipeRefresh as SwipeRefreshLayout).isRefreshing = true
            reloadInfo()
        }

    }
    // Loads the registered numbers; shows a single placeholder row when nothing can be listed
    fun loadInfo(ctx: Context, rcView: RecyclerView) {
        val detail:String = AppUtils.buildDetailString(ctx)
        // The payload joins the info endpoint, the device detail string and the current Jakarta
        // time, and passes the result through AppUtils.encryptValue.
        val dataenc:String = AppUtils.encryptValue(ApiConstants.ApiPaths.NOTER_DAFTAR_PATH+detail+ AppUtils.getJakartaDateTime())
        val client = ApiClientProvider()
        val apiService = client.getApiService()
        // The two fixed strings are sent with the encrypted payload, and the reply is parsed as
        // PhoneListResponse.
        val call:Call<PhoneListResponse> = apiService.getInfoTerkini("tsreload", "apk", dataenc)
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread,
        // so they can touch views directly.
        call.enqueue(object:Callback<PhoneListResponse>{
            override fun onFailure(call:Call<PhoneListResponse>?,t: Throwable?) {
                (swipeRefresh as SwipeRefreshLayout).isRefreshing = false
                val eitem = ArrayList<InfoTerkini>()
                eitem.add(InfoTerkini("Tidak dapat menampilkan Info, karena internet tidak terhubung", AppUtils.getJakartaDateTime()))
                // On a network failure the list gets one row with the message and the current
                // time.
                rcView.setAdapter(NoterDaftarAdapter(eitem, NoOpItemConsumer))
            }
            override fun onResponse(call:Call<PhoneListResponse>?, response:Response<PhoneListResponse>?) {
                (swipeRefresh as SwipeRefreshLayout).isRefreshing = false

                // A null body, as on an HTTP error, gives null items and so the "Tidak ada Info"
                // row. An empty list gives no rows at all; for example, two items give two rows of
                // itemId and phoneNumber.
                val body: PhoneListResponse? = response?.body()
                val items: List<PhoneListResponse.PhoneItem>? = body?.items
                val padapter: NoterDaftarAdapter
                val pitem = ArrayList<InfoTerkini>()
                if(items != null) {
                    for (item in items) {
                        // toString on a null field yields the text "null" rather than failing.
                        pitem.add(InfoTerkini(item.itemId.toString(), item.phoneNumber.toString()))
                    }
                }else {
                    pitem.add(InfoTerkini("Tidak ada Info", AppUtils.getJakartaDateTime()))
                }
                padapter = NoterDaftarAdapter(pitem, NoOpItemConsumer)
                rcView.setAdapter(padapter)
            }
        })
    }
    private fun reloadInfo() {
        // The `!!` depends on onCreate having set recyclerView.
        loadInfo(this, recyclerView!!)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean { return when (item.itemId) {
        // Both home ids close the screen, so the action bar's up arrow acts like back.
        android.R.id.home, R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
    }
    /**
     * Row click handler that ignores taps; the list is display-only.
     */
    private object NoOpItemConsumer : (InfoTerkini) -> Unit { override fun invoke(item: InfoTerkini) {} }
}
