// The views of activity_ui_menu_utama that uiMenuUtama reads by name, as the Kotlin Android
// Extensions plugin generated them (the plugin can't run in this build).
package kotlinx.android.synthetic.main.activity_ui_menu_utama

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.zendelin.tsreload2.R

/**
 * Each property is a getter, so every read calls findViewById on the activity again and nothing is
 * cached. Read before setContentView, or on an activity whose layout lacks the id, it finds no
 * view.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.bottomBarPulsa: BottomNavigationView get() = findViewById(R.id.bottomBarPulsa)
val Activity.tvRuning: TextView get() = findViewById(R.id.tvRuning)
