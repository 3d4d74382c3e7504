/*
 * Drives the Chat tab of the main menu under Robolectric, with Stands started and a registered
 * state before each test. The first test sends to the center before and after the connection
 * indicator turns green, waits for the answer and checks what LocalStore keeps. It then reopens
 * the tab to see the stored messages again and clears them through a confirm dialog. The second
 * test fakes a level below API 33 during two pause and resume cycles. It then checks the broadcast
 * receivers registered on the application: their permission, how many there are and that they are
 * removed on destroy.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PermissionInfo
import android.os.Build
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.apkservpul.ui.uiMenuUtama
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The main menu's Chat tab: the center ("Transaksi") and customer service ("CS / Komplen"). */
@RunWith(RobolectricTestRunner::class)
class ChatTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs the tasks waiting on the main looper. It is called after each UI step whose effect is
     * posted rather than immediate.
     */
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    @Before fun startStandIns() { Stands.start(); Stands.registeredState(app) }
    @After fun stopStandIns() = Stands.stop()

    /**
     * Returns the view of the first child fragment of type T in the chat tab. It throws if no such
     * fragment is attached or if its view is null.
     */
    private inline fun <reified T : Fragment> Fragment.chat() = childFragmentManager.fragments.first { it is T }.view!!
    private fun View.messages(): List<String> {
        val list = findViewById<RecyclerView>(R.id.chat_list)
        // Idling first lets the adapter finish posted updates. The holder lookups below need every
        // row laid out, or the !! throws.
        idle()
        return (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString().substringBefore('\n')
        }
    }
    private fun View.send(text: String) {
        findViewById<EditText>(R.id.input_edit_text).setText(text)
        findViewById<View>(R.id.sendButton).performClick()
    }

    @Test
    fun messagesAreSentAnsweredStoredShownAgainAndCleared() {
        val menu = Robolectric.buildActivity(uiMenuUtama::class.java, Intent(app, uiMenuUtama::class.java)).setup().get()
        val nav = menu.findViewById<BottomNavigationView>(R.id.bottomBarPulsa)
        nav.selectedItemId = R.id.navigation_chat
        idle()
        val tab = menu.supportFragmentManager.findFragmentById(R.id.frame_container)!!
        val center = tab.chat<ChatFragment>()
        center.send("S5.081211112222.1234") // not connected yet: not listed as sent
        assertEquals("Client not connected to server ,Message not sent!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), center.messages())

        val indicator = tab.view!!.findViewById<ImageView>(R.id.imgIndikator)
        // Each pass runs the services again and checks which resource the indicator drawable was
        // made from. The wait ends once that is the green indicator.
        Stands.waitFor { Stands.runServices(app); (shadowOf(indicator.drawable).createdFromResId == R.drawable.ic_indikator_hijau).takeIf { it } }
        center.send("S5.081211112222.1234")
        Stands.waitFor { center.messages().takeIf { it.any { m -> m.startsWith("SUKSES. TELKOMSEL 5.000 ke 081211112222") } } }
        assertEquals("S5.081211112222.1234", center.messages()[0])
        val stored = LocalStore(app).getChats()
        // The sent message is stored first with code 0, and the answer is stored with code 1.
        assertEquals(0, stored[0].code)
        assertTrue(stored.any { it.code == 1 && it.message!!.startsWith("SUKSES. TELKOMSEL 5.000") })

        tab.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val cs = tab.chat<CsChatFragment>()
        cs.send("Saldo belum masuk")
        Stands.waitFor { cs.messages().takeIf { it.any { m -> m.startsWith("Terima kasih, pesan kamu sudah kami terima") } } }
        // Only code 0 rows of the second chat store are the user's own, so the filter leaves just
        // the sent text.
        assertEquals(listOf("Saldo belum masuk"), LocalStore(app).getChat2s().filter { it.code == 0 }.map { it.message })

        // Switching to home and back builds a new chat tab, so the new fragment must refill its
        // list from LocalStore.
        nav.selectedItemId = R.id.navigation_home
        idle()
        nav.selectedItemId = R.id.navigation_chat
        idle()
        val again = menu.supportFragmentManager.findFragmentById(R.id.frame_container)!!.chat<ChatFragment>()
        assertEquals(LocalStore(app).getChats().map { it.message }, again.messages())

        // The click opens a confirm dialog. Its positive button must empty both the shown list and
        // the stored chats.
        again.findViewById<View>(R.id.tvRuning2).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf<String>(), again.messages())
        assertEquals(0, LocalStore(app).getChats().size)
    }

    @Test
    fun belowApi33TheChatTakesOnlyTheAppsOwnBroadcastsWithOneReceiverAfterEachResume() {
        val screen = Robolectric.buildActivity(uiMenuUtama::class.java, Intent(app, uiMenuUtama::class.java)).setup()
        screen.get().findViewById<BottomNavigationView>(R.id.bottomBarPulsa).selectedItemId = R.id.navigation_chat
        idle()
        val tab = screen.get().supportFragmentManager.findFragmentById(R.id.frame_container)!!
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is faked as P only around the lifecycle calls and restored in finally, so later
        // tests see the real level even if a call throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            screen.pause().resume().pause().resume() // the user leaves the app and comes back, twice
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // The permission name is the package name plus a fixed suffix, and its protection level
        // must be signature.
        val own = app.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.packageManager.getPermissionInfo(own, 0).protectionLevel)
        val receivers = { action: String -> shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(action) } }
        // After two resumes exactly two receivers listen for the new message action, both guarded
        // by that permission. Exactly one listens for the connected action, so repeated resumes
        // must not add duplicates.
        assertEquals(listOf(own, own), receivers(RoosterConnectionService.newMessageAction).map { it.broadcastPermission })
        assertEquals(1, receivers(RoosterConnectionService.connectedAction()).size)

        val indicator = tab.view!!.findViewById<ImageView>(R.id.imgIndikator)
        Stands.waitFor { Stands.runServices(app); (shadowOf(indicator.drawable).createdFromResId == R.drawable.ic_indikator_hijau).takeIf { it } }
        tab.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val cs = tab.chat<CsChatFragment>()
        cs.send("Saldo belum masuk")
        Stands.waitFor { cs.messages().takeIf { it.any { m -> m.startsWith("Terima kasih, pesan kamu sudah kami terima") } } }

        // Once the activity is destroyed, no receiver for the connected action may stay
        // registered.
        screen.pause().stop().destroy()
        assertEquals(0, receivers(RoosterConnectionService.connectedAction()).size)
    }
}
