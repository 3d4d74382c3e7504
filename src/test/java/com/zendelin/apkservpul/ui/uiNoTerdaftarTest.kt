/*
 * Checks that uiNoTerdaftar lists the numbers it fetches from the server.
 * Stands.registeredReseller first sets the app up as registered. The screen is then built, the
 * test waits for its RecyclerView to get a NoterDaftarAdapter, and the rows' body fields are
 * compared in order.
 */
package com.zendelin.apkservpul.ui

import android.support.v7.widget.RecyclerView
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NoterDaftarAdapter

@RunWith(RobolectricTestRunner::class)
class uiNoTerdaftarTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun theRegisteredNumbersAreListedFromTheServer() {
        Stands.registeredReseller(app)
        val screen = Robolectric.buildActivity(uiNoTerdaftar::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvInfoTerkini)
        // The safe cast yields null until the list holds a NoterDaftarAdapter, which keeps waitFor
        // polling until then.
        val rows = Stands.waitFor { list.adapter as? NoterDaftarAdapter }.items
        assertEquals(listOf("081234567890", "085612345678"), rows.map { it.body })
    }
}
