/*
 * Shows a reseller account summary, filled either from a remote request or from records kept in
 * LocalStore. onCreateView binds the views, wires the detail toggle and starts a first load
 * through a post on the refresh layout; swipe-to-refresh repeats the same load. loadRemoteData
 * encrypts a request string and enqueues it. On a response it writes each returned reseller into
 * the views and into LocalStore; on failure it falls back to showLocalData, which reads LocalStore
 * instead. Both paths draw a QR code from the reseller code and name and stop the refreshing
 * indicator.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zendelin.tsreload2.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.HashMap

class AccountFragment : Fragment() {

    /**
     * Assigned in onCreateView and dereferenced with !! by both load paths, so no load may run
     * before the view is created.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Target for the generated QR bitmap, set in onCreateView along with refreshLayout.
     */
    private var qrCodeView: ImageView? = null
    /**
     * Sent as the last two '~'-separated fields of the request; the label text in both load
     * methods repeats the name value as a literal.
     */
    private val versionCode = 565
    private val versionName = "5.1.8"
    private var viewCache: HashMap<Any, Any>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_uif_akun, container, false)
        val tvIdResellerAkun = view.findViewById<TextView>(R.id.tvIdRsAkun)
        val tvNamaResellerAkun = view.findViewById<TextView>(R.id.tvNamaRsAkun)
        val tvAlamatAkun = view.findViewById<TextView>(R.id.tvAlamatAkun)
        val tvTAkun = view.findViewById<TextView>(R.id.tvTAkun)
        val tvSAkun = view.findViewById<TextView>(R.id.tvSAkun)
        val tvGAkun = view.findViewById<TextView>(R.id.tvGAkun)
        val tvTVAkun = view.findViewById<TextView>(R.id.tvTVAkun)
        val tvSVAkun = view.findViewById<TextView>(R.id.tvSVAkun)
        val tvGVAkun = view.findViewById<TextView>(R.id.tvGVAkun)
        val tvSaldoAkun = view.findViewById<TextView>(R.id.tvSaldoAkun)
        val tvRAkun = view.findViewById<TextView>(R.id.tvRebatAkun)
        val tvHutangAkun = view.findViewById<TextView>(R.id.tvHutangAkun)
        val tvDownlineAkun = view.findViewById<TextView>(R.id.tvDownlineAkun)
        val tvUpline = view.findViewById<TextView>(R.id.tvUpline)
        val tvKeterangan = view.findViewById<TextView>(R.id.tvUpdate)
        val btnDetail = view.findViewById<Button>(R.id.btnDetail)
        val imgQrCode = view.findViewById<ImageView>(R.id.imgQrCode)
        qrCodeView = imgQrCode
        val lyDetail = view.findViewById<LinearLayout>(R.id.lyHide)
        // Each tap flips lyDetail between GONE and VISIBLE.
        btnDetail.setOnClickListener(ToggleClickListener(lyDetail))

        refreshLayout = view.findViewById(R.id.srTiket)
        // Swipe-to-refresh reruns the remote load with the same view references; loadRemoteData
        // stops the indicator in both of its callbacks.
        refreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadRemoteData(activity!!, tvIdResellerAkun, tvNamaResellerAkun, tvAlamatAkun, tvTAkun, tvSAkun, tvGAkun, tvSaldoAkun, tvRAkun, tvHutangAkun, tvDownlineAkun, tvUpline, tvKeterangan, tvTVAkun, tvSVAkun, tvGVAkun)
            }
        })
        // The post defers the first load until the layout is attached, so setting isRefreshing can
        // show the spinner. The try covers only exceptions thrown while the request is built and
        // enqueued, not anything thrown later inside the asynchronous callbacks.
        refreshLayout!!.post(Runnable {
            refreshLayout!!.isRefreshing = true
            try {
                loadRemoteData(activity!!, tvIdResellerAkun, tvNamaResellerAkun, tvAlamatAkun, tvTAkun, tvSAkun, tvGAkun, tvSaldoAkun, tvRAkun, tvHutangAkun, tvDownlineAkun, tvUpline, tvKeterangan, tvTVAkun, tvSVAkun, tvGVAkun)
            } catch (e: Exception) {
                AppUtils.logVerbose("Error", e.toString())
            }
        })

        // The detail panel starts collapsed, so the first tap on btnDetail shows it.
        lyDetail.visibility = View.GONE
        return view
    }

    /**
     * Fills the views from LocalStore records whose lastUpdate is non-empty. If several records
     * qualify, each overwrites the previous one and the last one stays on screen; if none qualify,
     * the views keep their current text. Counts are shown as they are, while amounts pass through
     * formatNumberGerman.
     */
    fun showLocalData(ctx: Context, oIdRs: TextView, oNamaRs: TextView, oAlamat: TextView, oSt: TextView, oSs: TextView, oSg: TextView,
                      oSaldo: TextView, oRebat: TextView, oHutang: TextView, oJDownline: TextView, oUpline: TextView,
                      oUpdate: TextView, oStv: TextView, oSsv: TextView, oSgv: TextView) {
        val store = LocalStore(ctx)
        val resellers = store.getResellers()
        // Cleared before the loop so the spinner stops even when the store holds no records.
        refreshLayout!!.isRefreshing = false

        for (data in resellers) {
            if (data.lastUpdate != "") {
                // The QR payload is code + '#' + name, so code A1 and name Shop give "A1#Shop"; it
                // is rendered at size 500 with the app icon as a bitmap.
                qrCodeView!!.setImageBitmap(
                    QrCodeGenerator.generate(data.resellerCode + "#" + data.resellerName, 500,
                        drawableToBitmap(ctx.resources.getDrawable(AppUtils.getAppIconRes()))))
                oIdRs.text = data.resellerCode
                oNamaRs.text = data.resellerName
                oAlamat.text = data.address
                oSt.text = data.trxPendingCount
                oSs.text = data.trxSuccessCount
                oSg.text = data.trxFailedCount
                oStv.text = AppUtils.formatNumberGerman(data.trxPendingServer.toString())
                oSsv.text = AppUtils.formatNumberGerman(data.trxSuccessServer.toString())
                oSgv.text = AppUtils.formatNumberGerman(data.trxFailedServer.toString())
                oSaldo.text = AppUtils.formatNumberGerman(data.deposit.toString())
                oRebat.text = AppUtils.formatNumberGerman(data.rebate.toString())
                oHutang.text = AppUtils.formatNumberGerman(data.debt.toString())
                oJDownline.text = data.downlineCount
                oUpline.text = data.upline
                // For example, a lastUpdate of X gives "X ( Versi 5.1.8 )".
                val keterangan = data.lastUpdate + " ( Versi 5.1.8 )"
                oUpdate.text = keterangan
            }
        }
    }

    /**
     * Builds and encrypts the request, then enqueues it, so this method returns before any view
     * changes. The callbacks run later and write to the view references passed in here.
     */
    fun loadRemoteData(ctx: Context, oIdRs: TextView, oNamaRs: TextView, oAlamat: TextView, oSt: TextView, oSs: TextView, oSg: TextView,
                       oSaldo: TextView, oRebat: TextView, oHutang: TextView, oJDownline: TextView, oUpline: TextView,
                       oUpdate: TextView, oStv: TextView, oSsv: TextView, oSgv: TextView) {
        val base = AppUtils.buildDetailString(ctx)
        val store = LocalStore(ctx)
        // Request string: command prefix, detail string, Jakarta date-time, then "~565~5.1.8". For
        // example, a date-time of X gives "<prefix><detail>X~565~5.1.8".
        val finalText = ApiConstants.ApiPaths.INFO_AKUN_PATH + base + AppUtils.getJakartaDateTime() + "~" + versionCode + "~" + versionName
        val enc = AppUtils.encryptValue(finalText)

        val api = ApiClientProvider().getApiService()
        api.getResellerInfo(enc).enqueue(object : Callback<ResellerResponse> {
            override fun onResponse(call: Call<ResellerResponse>, response: Response<ResellerResponse>?) {
                // A null response or a null body leaves resellers null. The spinner still stops,
                // but the views keep their text, because only onFailure leads to the local
                // fallback.
                val resellers: List<ResellerInfoResponse.Reseller>? = if (response != null) response.body()?.resellers else null
                refreshLayout!!.isRefreshing = false
                if (resellers != null) {
                    // Every returned reseller overwrites the same views, so the last one stays on
                    // screen; each one is also written to the store.
                    for (data in resellers) {
                        qrCodeView!!.setImageBitmap(
                            QrCodeGenerator.generate(data.resellerCode.toString() + "#" + data.resellerName, 500,
                                drawableToBitmap(ctx.resources.getDrawable(AppUtils.getAppIconRes()))))
                        oIdRs.text = data.resellerCode
                        oNamaRs.text = data.resellerName
                        oAlamat.text = data.address
                        oSt.text = data.pendingTransactionCount
                        oSs.text = data.successTransactionCount
                        oSg.text = data.failedTransactionCount
                        oStv.text = AppUtils.formatNumberGerman(data.pendingVoucherCount.toString())
                        oSsv.text = AppUtils.formatNumberGerman(data.successVoucherCount.toString())
                        oSgv.text = AppUtils.formatNumberGerman(data.failedVoucherCount.toString())
                        oSaldo.text = AppUtils.formatNumberGerman(data.deposit.toString())
                        oRebat.text = AppUtils.formatNumberGerman(data.rebate.toString())
                        oHutang.text = AppUtils.formatNumberGerman(data.debt.toString())
                        oJDownline.text = data.downlineCount
                        oUpline.text = data.uplineName
                        val keterangan = data.lastUpdate + " ( Versi 5.1.8 )"
                        oUpdate.text = keterangan
                        // Stores the server values so showLocalData can display them when a later
                        // request fails. The code is uppercased, and every field goes through
                        // toString, so a null value is stored as the text "null".
                        store.updateResellerDetails(
                            data.resellerCode.toString().uppercase(),
                            data.resellerName.toString(),
                            data.address.toString(),
                            data.deposit.toString(),
                            data.rebate.toString(),
                            data.debt.toString(),
                            data.points.toString(),
                            data.downlineCount.toString(),
                            data.successTransactionCount.toString(),
                            data.pendingTransactionCount.toString(),
                            data.failedTransactionCount.toString(),
                            data.uplineName.toString(),
                            data.serverAddress.toString(),
                            data.slogan.toString(),
                            data.serverName.toString(),
                            data.successVoucherCount.toString(),
                            data.pendingVoucherCount.toString(),
                            data.failedVoucherCount.toString(),
                            data.registration.toString(),
                            data.about.toString(),
                            data.officialContact.toString()
                        )
                    }
                }
            }

            // On request failure, show the locally stored data instead
            override fun onFailure(call: Call<ResellerResponse>, t: Throwable?) {
                refreshLayout!!.isRefreshing = false
                showLocalData(ctx, oIdRs, oNamaRs, oAlamat, oSt, oSs, oSg, oSaldo, oRebat, oHutang, oJDownline, oUpline, oUpdate, oStv, oSsv, oSgv)
            }
        })
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable. Otherwise it draws the
     * drawable onto a new ARGB_8888 bitmap of its intrinsic size. A drawable whose intrinsic size
     * is not positive makes createBitmap throw.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds must cover the canvas, otherwise draw paints only part of the bitmap or none
        // of it.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, switches the layout to GONE.
     */
    class ToggleClickListener(private val layout: LinearLayout) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            if (layout.visibility == android.view.View.GONE) {
                layout.visibility = android.view.View.VISIBLE
            } else {
                layout.visibility = android.view.View.GONE
            }
        }
    }
}
