// The views of activity_ui_turbo2 that uiTurbo2 reads by name, as the Kotlin Android Extensions
// plugin generated them (the plugin can't run in this build).
package kotlinx.android.synthetic.main.activity_ui_turbo2

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.zendelin.tsreload2.R

/**
 * Every read repeats the findViewById lookup on the activity. Each result is cast to the declared
 * type, so a view with that id must be of that type.
 */
val Activity.imgIcon: ImageView get() = findViewById(R.id.imgIcon)
val Activity.tvLabelTujuan: TextView get() = findViewById(R.id.tvLabelTujuan)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvSubTitle: TextView get() = findViewById(R.id.tvSubTitle)
val Activity.imgBack: ImageView get() = findViewById(R.id.imgBack)
/**
 * tvBarCode is declared as ImageView, so the view with that id must be an ImageView or the cast
 * fails.
 */
val Activity.tvBarCode: ImageView get() = findViewById(R.id.tvBarCode)
