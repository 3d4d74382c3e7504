/*
 * Keeps one Smack XMPP connection for the app and bridges it to broadcasts. onStartCommand either
 * starts a worker thread that runs connect or, when already logged in, repeats the connected
 * broadcast. Smack callbacks then change the shared connectionState through setState, which
 * broadcasts every change. The connection field is set before login and cleared on failure or
 * destroy. Each callback compares its own connection with that field, so events from a replaced
 * connection change nothing. Outgoing text arrives through sendReceiver and goes out only while a
 * connection object exists.
 */
package com.zendelin.apkservpul.jabsmack

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.preference.PreferenceManager
import android.util.Log

import org.jivesoftware.smack.AbstractConnectionListener
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate

import java.net.InetAddress

import unnamed.ApiConstants
import unnamed.ConnectionStatus

/**
 * The app's XMPP connection. It logs in with the account uisx saves in the default preferences,
 * sends what the app broadcasts under sendMessageAction and broadcasts every chat message that
 * comes in under newMessageAction. Smack blocks, so connecting runs on a thread of its own.
 */
class RoosterConnectionService : Service() {
    companion object {
        /** The XMPP server's address; the XMPP domain is the one of the stored JID. */
        var xmppHost = "j003.chat.example"

        @Volatile
        var connectionState = ConnectionStatus.State.DISCONNECTED

        const val sendMessageAction = "com.zendelin.apkservpul.jabsmack.SEND_MESSAGE"
        const val newMessageAction = "com.zendelin.apkservpul.jabsmack.NEW_MESSAGE"
        const val bodyExtra = "body"
        const val toJidExtra = "to_jid"
        const val fromJidExtra = "from_jid"

        fun connectedAction() = "com.zendelin.apkservpul.jabsmack.CONNECTED"
        fun connectionChangedAction() = "com.zendelin.apkservpul.jabsmack.CONNECTION_CHANGED"
    }

    /**
     * Shared by the worker thread, Smack's callback threads and the main-thread receiver. It is
     * volatile so the identity checks see the latest value.
     */
    @Volatile
    private var connection: XMPPTCPConnection? = null
    /**
     * Touched only in onStartCommand on the main thread. A live worker means a connect attempt is
     * still running.
     */
    private var worker: Thread? = null

    private val sendReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With no connection the request is dropped without notice. Because connection is set
            // before login, a send made during login can reach this point, and if it fails the
            // catch logs it.
            val c = connection ?: return
            try {
                val to = JidCreate.entityBareFrom(intent.getStringExtra(toJidExtra))
                ChatManager.getInstanceFor(c).chatWith(to).send(intent.getStringExtra(bodyExtra))
            } catch (e: Exception) {
                Log.e("RoosterConnection", "message not sent", e)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        registerReceiver(sendReceiver, IntentFilter(sendMessageAction))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each screen starts the service and waits for the connected broadcast.
        if (connectionState == ConnectionStatus.State.CONNECTED) {
            sendBroadcast(Intent(connectedAction()))
        } else if (worker?.isAlive != true) {
            worker = Thread { connect() }.apply { start() }
        }
        // START_STICKY has the system restart the service with a null intent after killing it.
        // This method ignores the intent, so the restart simply reconnects.
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(sendReceiver)
        val c = connection
        // Cleared first so closed() no longer matches and does not broadcast a second
        // DISCONNECTED. disconnect blocks on the network, so it runs on a thread of its own.
        connection = null
        setState(ConnectionStatus.State.DISCONNECTED)
        if (c != null) Thread { c.disconnect() }.start()
        super.onDestroy()
    }

    private fun connect() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        try {
            // Any failure from here through login, including a missing or malformed stored JID,
            // ends in the catch below.
            val jid = JidCreate.entityBareFrom(prefs.getString(ApiConstants.ApiPaths.XMPP_JID_KEY, ""))
            val config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(jid.asDomainBareJid())
                .setHostAddress(InetAddress.getByName(xmppHost))
                .setUsernameAndPassword(jid.localpart, prefs.getString(ApiConstants.ApiPaths.XMPP_PASSWORD_KEY, ""))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
            val c = XMPPTCPConnection(config)
            c.addConnectionListener(object : AbstractConnectionListener() {
                override fun authenticated(conn: XMPPConnection, resumed: Boolean) {
                    // Ignores authentication from a connection that is no longer the current one.
                    if (connection !== c) return
                    setState(ConnectionStatus.State.CONNECTED)
                    sendBroadcast(Intent(connectedAction()))
                }

                override fun connectionClosed() = closed(c)

                override fun connectionClosedOnError(e: Exception) = closed(c)
            })
            // Registered before connecting so that messages arriving right after login are not
            // missed. Each message is rebroadcast with the sender's bare JID as text.
            ChatManager.getInstanceFor(c).addIncomingListener { from, message, _ ->
                val intent = Intent(newMessageAction)
                intent.putExtra(fromJidExtra, from.toString())
                intent.putExtra(bodyExtra, message.body)
                sendBroadcast(intent)
            }
            // Set before login so that the authenticated callback, which can fire inside login(),
            // passes its identity check.
            connection = c
            c.connect().login()
        } catch (e: Exception) {
            Log.e("RoosterConnection", "login failed", e)
            // Tears down whatever connection is current, so a half-opened one is not left behind.
            val c = connection
            connection = null
            c?.disconnect()
            setState(ConnectionStatus.State.DISCONNECTED)
        }
    }

    private fun closed(c: XMPPTCPConnection) {
        // Only the current connection may report a close. Closing an older connection after a
        // newer connect therefore leaves the state alone.
        if (connection === c) setState(ConnectionStatus.State.DISCONNECTED)
    }

    private fun setState(state: ConnectionStatus.State) {
        connectionState = state
        sendBroadcast(Intent(connectionChangedAction()))
    }
}
