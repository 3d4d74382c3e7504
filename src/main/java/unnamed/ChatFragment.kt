/*
 * Shows a chat with one XMPP peer whose JID comes from the local config store. Past messages are
 * replayed from LocalStore into the ChatView. New messages arrive by broadcast from
 * RoosterConnectionService and go out to it by broadcast. onResume registers a new receiver and
 * onPause unregisters it, so those two calls must stay paired. Sent text is stored with code 0 and
 * received text with code 1, and loadHistory uses that code to pick each message's direction.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.chatuiku.ChatView
import com.zendelin.tsreload2.R

import java.text.SimpleDateFormat
import com.zendelin.chatuiku.ChatMessage

class ChatFragment: Fragment(){

    private var chatView: ChatView? = null

    private val logTag = "ChatActivity"
    private var jid: String? = null
    private var receiver: BroadcastReceiver? = null
    /**
     * Returns a new fragment that carries the given string under the "name" key; it is a member
     * function, so it must be called on an existing instance.
     */
    fun newInstance(ViewNaya: String): ChatFragment{
        val chat = ChatFragment()
        val bundle = Bundle()
        bundle.putString("name", ViewNaya)
        chat.arguments = bundle
        return chat
    }
    /**
     * chatView must be assigned first, since every later step dereferences it with !!, and loadJid
     * runs before the send listener is attached so that sendMessage has a target JID.
     */
    override fun onCreateView(inf: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val vi = inf.inflate(R.layout.fragment_uif_pesan_cepat, container, false)
        chatView = vi.findViewById(ViewIds.rooster_chat_view)
        readArguments(arguments)
        ///////Ticker View
        vi.findViewById<TextView>(ViewIds.tvRuning2).apply {
            // A MARQUEE single-line TextView only scrolls while it is selected; tapping it asks
            // for confirmation before the chat is wiped.
            isSelected = true
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSingleLine = true
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val ls = LocalStore(activity!!)
                    val alert = AlertDialog.Builder(activity!!)
                    alert.setCancelable(false)
                    alert.setTitle("Konfirmasi")
                    alert.setMessage("Yakin Mau Bersihin Cath Nya ?")
                    alert.setNeutralButton("Ga Yakin", NoOpClickListener)
                    alert.setPositiveButton("100% Yakin !", object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Clears the stored rows and the on-screen list together, so the next
                            // loadHistory does not bring the messages back.
                            ls.clearChat()
                            chatView!!.clearMessages()
                        }

                    })
                    alert.create().show()
                }

            })
        }
        loadJid(context!!)
        chatView!!.setOnSentMessageListener(object : ChatView.OnSentMessageListener{
            override fun onSentMessage(chatMessage: ChatMessage): Boolean {
                // sendMessage reads the typed text from the view itself rather than from
                // chatMessage, and it checks the same connection state as the return value.
                sendMessage()
                // listed as sent only when it went out
                return RoosterConnectionService.connectionState === ConnectionStatus.State.CONNECTED
            }

        })
        loadHistory(activity!!)
        return vi
    }

    override fun onDestroy() {
        // Flag the chat screen as inactive
        val c = context!!.getSharedPreferences("APKServPul", Context.MODE_PRIVATE)
        val editor = c.edit()
        editor.putInt("chataktif",0)
        Log.v("cekChat","ChatCek : 0")
        editor.apply()
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
        // Unregisters the receiver created by the last onResume.
        context!!.unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        val ls = LocalStore(activity!!)
        // The view is cleared and refilled on every resume, so messages stored while paused appear
        // without being duplicated.
        loadHistory(activity!!)
        receiver = object: BroadcastReceiver(){
            override fun onReceive(ctx: Context, itx: Intent){
                if(itx.action == RoosterConnectionService.newMessageAction){
                    val fromJid = itx.getStringExtra(RoosterConnectionService.fromJidExtra)
                    val body = itx.getStringExtra(RoosterConnectionService.bodyExtra)
                    // Only a sender string exactly equal to the loaded JID is shown and stored
                    // with code 1.
                    if(fromJid == jid){
                        val chatMessage = ChatMessage(body, System.currentTimeMillis(), ChatMessage.MessageDirection.RECEIVED )
                        chatView!!.addMessage(chatMessage)
                        ls.insertChat(body!!, getJakartaDateTime(), 1)
                    }else{
                        // Messages from other JIDs are not shown
                        logTag
                        "Got a message from jid :" + fromJid
                    }
                }
            }
        }
        val filter = IntentFilter(RoosterConnectionService.newMessageAction)
        // Only a sender holding the app's own signature permission (the app itself) reaches it
        context!!.registerReceiver(receiver, filter, context!!.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }

    override fun onStart() {
        // Flag the chat screen as active
        val c = context!!.getSharedPreferences("APKServPul", Context.MODE_PRIVATE)
        val editor = c.edit()
        editor.putInt("chataktif",1)
        Log.v("cekChat","ChatCek : 1")
        editor.apply()
        super.onStart()
    }
    /**
     * Keeps the last config under key "17" whose operator is non-empty, so for "a@b;x" jid becomes
     * "a@b"; if nothing matches, jid keeps its previous value, which is null at first.
     */
    fun loadJid(ctx: Context){
        val ls = LocalStore(ctx)
        val sl = ls.getConfigs("17")
        for (config in sl){
            if (config.operator != "") {

                // Values separated by ';' keep the JID in the first part
                if (config.operator!!.split(";").size > 1){
                    run {
                        val hs = config.operator!!.split(";")
                        jid = hs[0]
                    }
                }else{
                    jid = config.operator!!
                }
            }
        }
    }


    /**
     * Reads the typed text twice, once for the broadcast and once for the store, and stores it
     * with code 0 so it reloads as sent; when not connected, nothing is sent or stored.
     */
    fun sendMessage() {
        val ls = LocalStore(activity!!)
        if (RoosterConnectionService.connectionState === ConnectionStatus.State.CONNECTED) {
            val sendIntent = Intent(RoosterConnectionService.sendMessageAction)
            sendIntent.putExtra(RoosterConnectionService.bodyExtra, chatView!!.getTypedMessage())
            sendIntent.putExtra(RoosterConnectionService.toJidExtra, jid)
            context!!.sendBroadcast(sendIntent)
            val t = chatView!!.getTypedMessage()
            ls.insertChat(t, getJakartaDateTime(), 0)
        } else {
            Toast.makeText(context, "Client not connected to server ,Message not sent!", Toast.LENGTH_LONG).show()
        }
    }

    fun readArguments(bundle: Bundle?){
        if (bundle == null){
            return
        }
        var pesan = bundle.getString("name")
        pesan.toString()
        return
    }
    /**
     * Stored dates shaped yyyy-MM-dd HH:mm:ss have their dashes turned into slashes to fit the
     * pattern and parse to epoch millis in the default time zone; a value in another shape makes
     * parse throw, and rows with empty text are skipped.
     */
    @SuppressLint("SimpleDateFormat")
    fun loadHistory(ctx: Context){
        val ls = LocalStore(ctx)
        val chats = ls.getChats()
        chatView!!.clearMessages()
        for (chat in chats){
            if (chat.message.toString() != ""){
                val s = chat.date.toString().replace("-","/")
                val formattemp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                val displayDT = formattemp.parse(s)
                val display = displayDT.time
                val kode = chat.code
                // Only code 1 shows as received; every other code, and a null code, shows as sent.
                if (kode != null) {
                    if (kode == 1){
                        chatView!!.addMessage(ChatMessage(chat.message.toString(), display, ChatMessage.MessageDirection.RECEIVED))
                    }else{
                        chatView!!.addMessage(ChatMessage(chat.message.toString(), display, ChatMessage.MessageDirection.SENT))
                    }
                }else{
                    chatView!!.addMessage(ChatMessage(chat.message.toString(), display, ChatMessage.MessageDirection.SENT))
                }
            }
        }
    }
}
