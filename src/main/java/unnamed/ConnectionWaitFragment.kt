/*
 * Shows a tabbed pager under a non-cancelable loading dialog while MessageServiceController starts
 * a connection service, then waits for broadcasts about that connection. onCreateView builds the
 * tabs and the dialog, starts a five-second timer and starts the service; onResume then registers
 * a receiver for the connected and connection-changed actions. A connected broadcast dismisses the
 * dialog, swaps the indicator image and cancels the timer, while any other matching broadcast only
 * dismisses the dialog. If the timer finishes first, it dismisses the dialog and shows a toast.
 * onDestroy unregisters the receiver, stops the service and cancels the timer.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import com.afollestad.materialdialogs.MaterialDialog

class ConnectionWaitFragment : Fragment() {
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    var pagerAdapter: ChatPagerAdapter? = null
    var mContext: Context? = null
    lateinit var loadingDialog:MaterialDialog
    /**
     * Assigned only by startCountdown, which onCreateView calls before onResume creates the
     * receiver that cancels it.
     */
    lateinit var countDownTimer: CountDownTimer
    var connectionReceiver : BroadcastReceiver? = null
    lateinit var indicatorView : ImageView
    val connectionHelper = MessageServiceController()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_uif_history, container, false)

        this.mContext = rootView.context

        viewPager = rootView.findViewById<ViewPager>(ResourceIds.vpPager)
        tabLayout = rootView.findViewById<TabLayout>(ResourceIds.tabLayout)
        // The adapter gets childFragmentManager, so its tab fragments are nested in this
        // fragment's lifecycle.
        pagerAdapter = ChatPagerAdapter(childFragmentManager)
        viewPager!!.adapter = pagerAdapter
        tabLayout!!.setupWithViewPager(viewPager)


        indicatorView = rootView.findViewById<ImageView>(ResourceIds.imgIndikator)

        val dialogBuilder = MaterialDialog.Builder(mContext!!)
        dialogBuilder.customView(R.layout.dialog_loading,true)
        // The user cannot close the dialog; only the receiver or the timer's onFinish dismisses
        // it.
        dialogBuilder.cancelable(false)
        dialogBuilder.backgroundColorRes(R.color.transparant)
        loadingDialog = dialogBuilder.build()
        loadingDialog.show()

        // Runs for 5000 ms with 1000 ms ticks: onTick fires about once a second, and onFinish
        // fires after five seconds unless a connected broadcast cancels the timer first.
        startCountdown(5000)
        indicatorView.visibility = View.VISIBLE
        connectionHelper.startService(mContext!!)
        Toast.makeText(mContext,"Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_LONG).show()

        return rootView
    }

    override fun onDestroy() {
        // Any exception is swallowed so super.onDestroy always runs. A receiver is unregistered
        // only if a resume registered one; the waiting timer ends with the fragment.
        try {
            connectionReceiver?.let { mContext!!.unregisterReceiver(it) }
            connectionHelper.stopService(mContext!!)
            countDownTimer.cancel()
            AppUtils.logVerbose("onDestroy","onDestroy uifPesanCepat")
        }catch (e: Exception){ }
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()

        // Registered in onResume, after onCreateView, so countDownTimer and indicatorView are
        // already initialised when broadcasts arrive. The receiver of an earlier resume goes first.
        connectionReceiver?.let { mContext!!.unregisterReceiver(it) }
        connectionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the connected action counts as success; the connection-changed action
                // reaches the else branch and just dismisses the dialog.
                if (intent.action == RoosterConnectionService.Companion.connectedAction()) {
                    loadingDialog.dismiss()
                    setConnected(true)
                    indicatorView.setImageResource(R.drawable.ic_indikator_hijau)
                    countDownTimer.cancel()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(RoosterConnectionService.Companion.connectedAction())
        intentFilter.addAction(RoosterConnectionService.Companion.connectionChangedAction())
        mContext!!.registerReceiver(connectionReceiver, intentFilter)

    }


    // Closes the loading dialog and reminds the user if no connection arrives in time
    fun startCountdown(ms:Long) {
        countDownTimer = object : CountDownTimer(ms,1000) {
            override fun onFinish() {
                loadingDialog.dismiss()
                Toast.makeText(mContext!!,"Tunggu sampai Indikator Berwarna Hijau",Toast.LENGTH_SHORT).show()
            }

            // Ticks only log; all of the countdown's effect is in onFinish.
            override fun onTick(remMillis: Long) {
                Log.v("CEKCOBALAGI","Coba Lgi")
            }
        }.start()

    }

    /**
     * Empty: the receiver passes true here, but no state changes.
     */
    fun setConnected(connected: Boolean){
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
