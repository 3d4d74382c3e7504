/*
 * Binds a list of InfoTerkini entries to item_noterdaftar rows in a RecyclerView. The title goes
 * into tvUrut and the body into tvNo. Tapping a row sends its item to the listener given to the
 * constructor.
 */
package unnamed

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zendelin.tsreload2.R
import kotlinx.android.synthetic.main.item_noterdaftar.view.*

class NoterDaftarAdapter(val items: ArrayList<InfoTerkini> , val listener:(InfoTerkini)->Unit) : RecyclerView.Adapter<NoterDaftarAdapter.NoterDaftarViewHolder>() {
    override fun onBindViewHolder(holder: NoterDaftarViewHolder, position: Int) {
        holder.bind(items[position],listener)
    }

    // The caller's list is read directly, so the adapter must be notified after that list changes.
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoterDaftarViewHolder {
        return NoterDaftarViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_noterdaftar,parent,false))
    }

    class NoterDaftarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(item: InfoTerkini, listener: (InfoTerkini) -> Unit) = with(itemView){

            tvUrut.text = item.title
            tvNo.text = item.body
            // The listener is set on the whole row and replaced on each bind, so a recycled row
            // reports the item now shown in it.
            setOnClickListener { listener(item) }
        }
    }
}
