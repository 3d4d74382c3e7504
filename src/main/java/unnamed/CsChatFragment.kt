/*
 * Chat screen for a single peer, talking through the XMPP service. onCreateView loads the peer JID
 * from the stored configs and the history from the local chat table. onResume reloads the history
 * and registers a receiver for incoming broadcasts, which onPause unregisters. Sending goes out as
 * a broadcast to RoosterConnectionService and is stored locally only while the service reports
 * CONNECTED. Received rows are stored with code 1 and sent rows with code 0. onStart and onDestroy
 * maintain a "chataktif" flag in the "APKServPul" preferences.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.chatuiku.ChatView
import com.zendelin.tsreload2.R

import java.text.SimpleDateFormat
import com.zendelin.chatuiku.ChatMessage

class CsChatFragment : Fragment() {

    /**
     * The peer's bare JID as text. Incoming broadcasts are matched against it by exact string
     * comparison, and outgoing messages are addressed to it.
     */
    private var peerJid: String? = null
    private var chatView: ChatView? = null
    private var messageReceiver: BroadcastReceiver? = null
    private var cache: HashMap<*, *>? = null

    private val logTag = "ChatActivity"
    private val helper = MessageServiceController()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_uif_pesan_cepat, container, false)

        // View Define
        chatView = view.findViewById<ChatView>(ResourceIds.rooster_chat_view)

        readArguments(arguments);

        // When the check returns 0, the empty layout replaces the chat view.
        if (helper.hasCsJid(activity!!, "CekCS") == 0) {
            val xLayoutKosong: LinearLayout = view.findViewById(ResourceIds.lyKosong)
            xLayoutKosong.visibility = View.VISIBLE
            chatView!!.visibility = View.GONE
        }

        val txtRuning = view.findViewById<TextView>(ResourceIds.tvRuning2)
        // The text must be selected for the marquee to scroll.
        txtRuning.isSelected = true
        txtRuning.ellipsize = TextUtils.TruncateAt.MARQUEE
        txtRuning.isSingleLine = true
        // Tapping the running text asks for confirmation before wiping the stored chat and the
        // list. The dialog is not cancelable, so a button must be pressed.
        txtRuning.setOnClickListener {
            val db = ResellerDatabase(activity!!)
            val dialog = AlertDialog.Builder(activity!!)
            dialog.setCancelable(false)
            dialog.setTitle("Konfirmasi")
            val items = "Yakin Mau Bersihin Cath Nya ?"
            dialog.setMessage(items)
            dialog.setNeutralButton("Ga Yakin", NoOpClickListener)
            dialog.setPositiveButton("100% Yakin !") { _, _ ->
                db.clearChat2()
                chatView!!.clearMessages()
            }
            dialog.create().show()
        }

        // Must run before any message is sent or received, since both use peerJid.
        loadPeerJid(context!!)
        chatView!!.setOnSentMessageListener(object : ChatView.OnSentMessageListener {
            override fun onSentMessage(message: ChatMessage): Boolean {
                sendMessage()
                // listed as sent only when it went out
                return RoosterConnectionService.connectionState == ConnectionStatus.State.CONNECTED
            }
        })

        loadHistory(activity!!)

        return view
    }

    override fun onDestroy() {
        // Uses the named "APKServPul" file, not the default preferences that the service reads its
        // account from.
        val sharedPref: SharedPreferences = context!!.getSharedPreferences("APKServPul", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()
        // The flag is cleared only on destroy, so it stays 1 while the fragment is stopped.
        editor.putInt("chataktif", 0)
        Log.v("cekChat", "ChatCek : 0")
        editor.apply()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration at the end of onResume.
        context!!.unregisterReceiver(messageReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The receiver captures this database instance and writes every stored incoming row
        // through it.
        val db = ResellerDatabase(activity!!)
        // Each resume replaces the list with what the table holds at that moment.
        loadHistory(activity!!)
        // A new receiver is built on every resume, and onPause unregisters it. Incoming messages
        // are therefore shown and stored only while this fragment is resumed.
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Repeats the filter's only action.
                if (intent.action == RoosterConnectionService.newMessageAction) {
                    val from = intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                    val message = intent.getStringExtra(RoosterConnectionService.bodyExtra)
                    // Only messages from the peer loaded by loadPeerJid are shown and stored.
                    // Anything from another sender is dropped.
                    if (from == peerJid) {
                        // Incoming messages are stamped with the local time of receipt, not a time
                        // from the server.
                        val msg = ChatMessage(message, System.currentTimeMillis(), ChatMessage.MessageDirection.RECEIVED)
                        chatView!!.addMessage(msg)
                        // Code 1 marks a received row, which loadHistory turns back into RECEIVED.
                        db.insertChat2(message, AppUtils.getJakartaDateTime(), 1)
                    }
                }
            }
        }

        val filter = IntentFilter(RoosterConnectionService.newMessageAction)
        // Broadcasts from other apps are not delivered to it: from API 33 it is registered not
        // exported; below, only a sender holding the app's own signature permission reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context!!.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context!!.registerReceiver(messageReceiver, filter, context!!.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    override fun onStart() {
        val sharedPref: SharedPreferences = context!!.getSharedPreferences("APKServPul", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()
        // "chataktif" is set to 1 each time the fragment becomes visible.
        editor.putInt("chataktif", 1)
        Log.v("cekChat", "ChatCek : 1")
        editor.apply()

        super.onStart()
    }

    /**
     * Works on any instance: it returns a new fragment carrying viewName under "name" and leaves
     * the fragment it is called on untouched.
     */
    fun newInstance(viewName: String): CsChatFragment {
        val args: Bundle = Bundle()
        args.putString("name", viewName)
        val fragment: CsChatFragment = CsChatFragment()
        fragment.arguments = args
        return fragment
    }

    fun loadPeerJid(ctx: Context) {
        val sqlDB = ResellerDatabase(ctx)
        // Reads the configs stored under "17" and checks each operator value for a second ";"
        // field.
        val responeCepat: List<OperatorWrapper> = sqlDB.getConfigs("17")
        for (x in responeCepat) {
            if (x.operator != "") {
                if (x.operator.toString().split(";").size > 1) {
                    // The peer is the second ";" field of operator, so "a;b" gives "b". The last
                    // matching config wins, and peerJid stays null if none match.
                    peerJid = x.operator.toString().split(";")[1]
                }
            }
        }
    }

    fun sendMessage() {
        val db = ResellerDatabase(activity!!)
        // When not connected, nothing is broadcast or stored and the user sees a toast.
        if (RoosterConnectionService.connectionState == ConnectionStatus.State.CONNECTED) {
            val intent: Intent = Intent(RoosterConnectionService.sendMessageAction)
            // The broadcast body and the stored row both come from getTypedMessage. The row is
            // written without any confirmation that the service delivered the message.
            intent.putExtra(RoosterConnectionService.bodyExtra, chatView!!.getTypedMessage())
            intent.putExtra(RoosterConnectionService.toJidExtra, peerJid)
            context!!.sendBroadcast(intent)
            val message = chatView!!.getTypedMessage()
            // Code 0 marks a sent row. loadHistory treats any code other than 1 as SENT.
            db.insertChat2(message, AppUtils.getJakartaDateTime(), 0)
        } else {
            Toast.makeText(context, "Client not connected to server ,Message not sent!", Toast.LENGTH_LONG).show()
        }
    }

    fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            val phoneNo = bundle.getString("name").toString()
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun loadHistory(ctx: Context) {
        val sqlDB = ResellerDatabase(ctx)
        val responeCepat: List<ComplaintMessage> = sqlDB.getChat2s()
        // Clearing first lets this run on both create and resume without showing rows twice.
        chatView!!.clearMessages()
        // Rows are added in the order getChat2s returns them, and rows with an empty message are
        // skipped.
        for (x in responeCepat) {
            if (x.message.toString() != "") {
                // Stored dates use dashes, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd HH:mm:ss"
                // to fit the pattern. A row in any other shape makes parse throw.
                val tglLog = x.date.toString().replace("-", "/")
                val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                val date = dateFormat.parse(tglLog)
                // Epoch milliseconds, the same unit as the System.currentTimeMillis stamps on live
                // incoming messages.
                val dateLong = date.time
                if (x.code != null && x.code == 1) {
                    val message = ChatMessage(x.message.toString(), dateLong, ChatMessage.MessageDirection.RECEIVED)
                    chatView!!.addMessage(message)
                } else {
                    val message = ChatMessage(x.message.toString(), dateLong, ChatMessage.MessageDirection.SENT)
                    chatView!!.addMessage(message)
                }
            }
        }
    }
    fun clearCache() {
        // This does nothing while cache is null.
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
