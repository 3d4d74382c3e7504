/*
 * Lists ticket history rows in a RecyclerView, binding each ticket's noUrut, status, tglPesan,
 * tglKonfirmasi, msisdn sender and ticket value into the list_tiket layout. onBindViewHolder looks
 * up the ticket by position and hands it to the holder's bind. The adapter reads directly from the
 * list it was given, and clearItems empties that same list.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zendelin.tsreload2.R

internal class TiketHistoryAdapter(val mylist: ArrayList<TicketItem>) : RecyclerView.Adapter<TiketHistoryAdapter.TiketHistoryViewHolder>() {
    override fun onBindViewHolder(holder: TiketHistoryViewHolder, position: Int) {
        val item = mylist[position]
        holder.bind(item)

    }

    override fun getItemCount(): Int = mylist.size

    /**
     * This only empties the list, so the caller must notify the adapter afterwards; the caller's
     * own list is emptied too.
     */
    fun clearItems() {
        mylist.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiketHistoryAdapter.TiketHistoryViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.list_tiket, parent, false)
        return TiketHistoryViewHolder(inflatedView)
    }

    class TiketHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(ticket: TicketItem) {
            itemView.findViewById<TextView>(R.id.tvNoUrutD).text = ticket.noUrut
            // Status matching is exact and case-sensitive: "ok", "expired" and "Pending" each set
            // a label and a colour, and any other value leaves the status view as this recycled
            // holder last had it.
            if (ticket.status == "ok"){
                itemView.findViewById<TextView>(R.id.tvStatusHistory).text = "Sukses"
                itemView.findViewById<TextView>(R.id.tvStatusHistory).setTextColor(itemView.resources.getColor(R.color.metroIndigo))
            }else if (ticket.status == "expired"){
                itemView.findViewById<TextView>(R.id.tvStatusHistory).text = "Expired"
                itemView.findViewById<TextView>(R.id.tvStatusHistory).setTextColor(itemView.resources.getColor(R.color.colorMerah))
            }else if (ticket.status == "Pending"){
                itemView.findViewById<TextView>(R.id.tvStatusHistory).text = "Pending"
                itemView.findViewById<TextView>(R.id.tvStatusHistory).setTextColor(itemView.resources.getColor(R.color.metroOrange))
            }

            itemView.findViewById<TextView>(R.id.tvTglPesan).text = ticket.tglPesan
            itemView.findViewById<TextView>(R.id.tvTglSelesai).text = ticket.tglKonfirmasi
            itemView.findViewById<TextView>(R.id.tvPengirim).text = "Pengirim : "+ticket.msisdn
            // The ticket value is passed through AppUtils.formatNumberGerman instead of being
            // shown as raw text.
            itemView.findViewById<TextView>(R.id.tvTiket).text = AppUtils.formatNumberGerman(ticket.tiket)
        }
    }
}
