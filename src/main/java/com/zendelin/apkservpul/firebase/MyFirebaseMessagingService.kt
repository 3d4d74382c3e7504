/*
 * Receives push messages and records each one as a notification row in the reseller database. It
 * shows each message as a system notification that opens the notification screen when tapped. It
 * also relays the "pesan" and "tanggal" values to listeners in the same process through a local
 * broadcast with action "MyData". onCreate has to run before onMessageReceived, because the
 * broadcast manager it sets is later dereferenced with !!. The notification manager is fetched
 * once and cached, and every message is posted under id 1002, so a new message replaces the one
 * still shown instead of stacking.
 */
package com.zendelin.apkservpul.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import com.zendelin.apkservpul.ui.uiNotifikasiTampil
import com.zendelin.tsreload2.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.ResellerDatabase
import unnamed.AppUtils.getAppIconRes

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onCreate() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
    }

    /**
     * Throws if remoteMessage is null, since it is dereferenced with !!.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // A missing "pesan" or "tanggal" key is stored as empty text. The broadcast below
        // carries a real null for the same key.
        showNotification(
            this,
            remoteMessage!!.data["pesan"].orEmpty(),
            remoteMessage.data["tanggal"].orEmpty()
        )
        // Only receivers registered with this process's local broadcast manager for the "MyData"
        // action get this intent.
        val intent = Intent("MyData")
        val pesan = remoteMessage.data["pesan"]
        val tanggal = remoteMessage.data["tanggal"]
        intent.putExtra("pesan", pesan)
        intent.putExtra("tanggal", tanggal)
        localBroadcastManager!!.sendBroadcast(intent)
    }

    private var notificationManager: NotificationManager? = null
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var messageCount = 0
    fun showNotification(context: Context, pesan: String, tanggal: String) {
        // The row is stored before anything is built, so it exists even if building or posting the
        // notification throws.
        ResellerDatabase(this).insertNotification(pesan, tanggal, 1)
        ++messageCount
        if (notificationManager == null) {
            notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }
        val builder: NotificationCompat.Builder
        // From Android 8.0 a notification needs a channel. The lookup by id means the channel is
        // created only once. Its importance and vibration settings are fixed once created, so
        // changing them here does not affect devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager!!.getNotificationChannel(MY_PACKAGE_CHANNEL_ID_1) == null) {
                val notificationChannel = NotificationChannel(
                    MY_PACKAGE_CHANNEL_ID_1, "my_package_channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.description = "my_package_first_channel"
                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                notificationManager!!.createNotificationChannel(notificationChannel)
            }
            builder = NotificationCompat.Builder(context, MY_PACKAGE_CHANNEL_ID_1)
            val intent = Intent(context, uiNotifikasiTampil::class.java)
            // CLEAR_TOP together with SINGLE_TOP reuses an instance of the notification screen
            // already on the back stack instead of starting another one on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Every call uses request code 0 and the same intent, so an earlier matching
            // PendingIntent is reused rather than a separate one being kept per message.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
            builder.setContentTitle(getString(R.string.override_name))
                .setSmallIcon(getAppIconRes())
                .setContentText(pesan)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(getString(R.string.app_name))
                .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
        } else {
            // Before Android 8.0 there is no channel. Here PRIORITY_HIGH takes the place of the
            // channel importance set on the newer path.
            builder = NotificationCompat.Builder(context)
            val intent = Intent(context, uiNotifikasiTampil::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
            builder.setContentTitle(getString(R.string.override_name))
                .setSmallIcon(getAppIconRes())
                .setContentText(pesan)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(getString(R.string.app_name))
                .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        val notification = builder.build()
        notificationManager!!.notify(1002, notification)
    }

    companion object {
        private const val MY_PACKAGE_CHANNEL_ID_1 = "my_package_channel_1"
    }
}
