/*
 * Shows notification messages in a RecyclerView, one card per entry, and reports taps through the
 * listener given to the constructor. onCreateViewHolder inflates item_notifikasi, and
 * onBindViewHolder fetches the entry by position and passes it, with the listener, to the holder's
 * bind. bind styles the card from the entry: status "0" is shown in bold, type 0 messages are
 * right-aligned with their tail masked, and all other types are left-aligned.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zendelin.tsreload2.R

/**
 * The list is kept by reference, so the caller's later changes appear only after the adapter is
 * notified.
 */
class NotifikasiAdapter internal constructor(val mylist: ArrayList<ListNotifikasi>, val listener: (ListNotifikasi) -> Unit) : RecyclerView.Adapter<NotifikasiAdapter.NotifikasiViewHolder>() {
    override fun onBindViewHolder(holder: NotifikasiViewHolder, position: Int) {
        val item = mylist[position]
        holder.bind(item,listener)

    }

    override fun getItemCount(): Int = mylist.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifikasiAdapter.NotifikasiViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_notifikasi, parent, false)
        return NotifikasiViewHolder(inflatedView)
    }

    class NotifikasiViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView){

        @SuppressLint("SetTextI18n", "RtlHardcoded")
        fun bind(listNotifikasi: ListNotifikasi, listener: (ListNotifikasi) -> Unit) {
            var pesan = ""
            if (listNotifikasi.message.length > 40){
                pesan = listNotifikasi.message
            }else{
                pesan = listNotifikasi.message
            }

            itemView.findViewById<TextView>(R.id.tvTanggal).text = listNotifikasi.date
            // Both branches set the typeface because holders are recycled and would otherwise keep
            // the previous entry's style.
            if (listNotifikasi.status == "0"){
                itemView.findViewById<TextView>(R.id.tvPesan).setTypeface(null, Typeface.BOLD)
                itemView.findViewById<TextView>(R.id.tvTanggal).setTypeface(null, Typeface.BOLD)
            }else{
                itemView.findViewById<TextView>(R.id.tvPesan).setTypeface(null, Typeface.NORMAL)
                itemView.findViewById<TextView>(R.id.tvTanggal).setTypeface(null, Typeface.NORMAL)
            }
            if (listNotifikasi.type == 0){
                itemView.findViewById<TextView>(R.id.tvPesan).gravity = Gravity.RIGHT
                // Hide the last six characters of the message
                val password = pesan.dropLast(6)+"xxxxxx"
                itemView.findViewById<TextView>(R.id.tvPesan).text = password

                itemView.findViewById<CardView>(R.id.cvNotif).let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    // Margins are in pixels, and each branch sets all four so that a recycled card
                    // drops the other branch's margin.
                    params.setMargins(10, 0, 0, 0)
                    it.requestLayout()
                }


            }else{
                itemView.findViewById<TextView>(R.id.tvPesan).text = pesan
                itemView.findViewById<TextView>(R.id.tvPesan).gravity = Gravity.LEFT

                itemView.findViewById<CardView>(R.id.cvNotif).let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, 0, 10, 0)
                    it.requestLayout()
                }
            }

            // The click handler is replaced on every bind, so a tap reports the entry that was
            // bound last.
            itemView.setOnClickListener {
                listener.invoke(listNotifikasi)
            }
        }
    }
}
