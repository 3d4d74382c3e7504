/*
 * Binds a list of BeritaItem entries to inflated item_berita rows in a RecyclerView. Each row
 * shows the date and info text, an image loaded through AppUtils, and an HTML body rendered in its
 * WebView. Tapping the row passes the bound item to the listener given to the constructor.
 */
package unnamed

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings

import com.zendelin.tsreload2.R
import kotlinx.android.synthetic.main.item_berita.view.*

class BeritaAdapter(val items: ArrayList<BeritaItem>,val listener:(BeritaItem)->Unit) : RecyclerView.Adapter<BeritaAdapter.BeritaViewHolder>() {
    override fun onBindViewHolder(holder: BeritaViewHolder, position: Int) {
        holder.bind(items[position],listener)
    }

    // The adapter reads the caller's list directly, so it must be notified whenever that list
    // changes.
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeritaViewHolder {
        return BeritaViewHolder(
                LayoutInflater.from(parent.context) .inflate(R.layout.item_berita,parent,false))
    }

    class BeritaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
        fun bind(item: BeritaItem, listener: (BeritaItem) -> Unit) = with(itemView){

            tvTanggal.text = item.date
            tvInfo.text = item.info
            val imageUrl = item.url
            val htmlBerita = item.contentHtml
            AppUtils.loadImage(context, imageUrl, imgBerita)
            // These settings are reapplied on every bind because a recycled row keeps the same
            // WebView. With LOAD_NO_CACHE, the WebView does not serve resources from its cache.
            val webSettings = webViewBerita.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.blockNetworkImage = false
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.setSupportZoom(false);
            webViewBerita.requestFocusFromTouch()
            webViewBerita.setDrawingCacheEnabled(true)
            // The HTML comes from the item itself, with the app's asset folder as the base URL.
            // Relative links and images in the content therefore resolve against bundled assets.
            webViewBerita.loadDataWithBaseURL("file:///android_asset/", htmlBerita, "text/html", "utf-8", null)
            // The click listener is replaced on each bind, so a recycled row reports the item it
            // now shows.
            setOnClickListener { listener(item) }
        }
    }
}
