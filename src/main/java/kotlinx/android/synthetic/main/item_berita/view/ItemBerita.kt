// The views of item_berita that BeritaAdapter reads by name on the row view, as the Kotlin
// Android Extensions plugin generated them (the plugin can't run in this build).
package kotlinx.android.synthetic.main.item_berita.view

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.zendelin.tsreload2.R

/**
 * These extend the row View, not the activity, so each lookup searches only that row's subtree,
 * and each read repeats the lookup.
 */
val View.tvTanggal: TextView get() = findViewById(R.id.tvTanggal)
val View.tvInfo: TextView get() = findViewById(R.id.tvInfo)
val View.imgBerita: ImageView get() = findViewById(R.id.imgBerita)
val View.webViewBerita: WebView get() = findViewById(R.id.webViewBerita)
