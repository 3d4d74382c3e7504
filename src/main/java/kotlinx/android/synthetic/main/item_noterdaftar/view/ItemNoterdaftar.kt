// The views of item_noterdaftar that NoterDaftarAdapter reads by name on the row view, as the
// Kotlin Android Extensions plugin generated them (the plugin can't run in this build).
package kotlinx.android.synthetic.main.item_noterdaftar.view

import android.view.View
import android.widget.TextView
import com.zendelin.tsreload2.R

/**
 * Every read searches the row view again, so binding many rows repeats the lookup once per row.
 */
val View.tvUrut: TextView get() = findViewById(R.id.tvUrut)
val View.tvNo: TextView get() = findViewById(R.id.tvNo)
