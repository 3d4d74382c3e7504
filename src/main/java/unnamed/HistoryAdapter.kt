/*
 * Binds one of three kinds of history rows into a RecyclerView: transactions, deposits (also used
 * for "Mutasi") and product prices, chosen once by the viewType string passed in. getItemViewType
 * turns that string into a layout resource id, onCreateViewHolder inflates that id directly, and
 * HistoryViewHolder looks up only the views of that layout, so onBindViewHolder must read only the
 * matching field group. Row clicks go to the ItemListener with the item cast to its type. For
 * successful transactions, a print button opens a dialog whose three inputs are kept in adapter
 * fields and then passed, with the transaction's values, to the BtPrint4 activity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.tsreload2.R
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Locale

/**
 * items holds ListHistoryTransaksi, DepositItem or ProductPrice objects, and each must match the
 * viewType string, because onBindViewHolder casts each item to the type of its layout.
 */
class HistoryAdapter(
    private val viewType: String,
    private val items: ArrayList<Any>,
    private val context: Context,
    private val itemClickListener: ItemListener,
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * Layout resource ids double as view type codes, so the same value names the layout to inflate
     * and the field group to bind.
     */
    companion object {
        val layoutTransaksi = R.layout.item_history_transaksi
        val layoutDeposit = R.layout.item_history_dep
        val layoutHarga = R.layout.item_harga
    }

    override fun getItemCount(): Int = items.size

    /**
     * The result depends only on the adapter's viewType string, never on position, so every row in
     * one adapter shares one layout; "Deposit" and "Mutasi" both map to the deposit layout, and
     * any other string gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (viewType) {
            "Transaksi" -> layoutTransaksi
            "Deposit" -> layoutDeposit
            "Mutasi" -> layoutDeposit
            "Harga" -> layoutHarga
            else -> 0
        }
    }
    /**
     * Point at the inputs of the print dialog shown most recently; they are assigned only after a
     * dialog is shown, and the positive button reads them when pressed.
     */
    lateinit var tagInput: TextInputEditText
    lateinit var admInput: TextInputEditText
    lateinit var ttagInput: TextInputEditText

    /**
     * Only the lateinit fields of the group matching viewType are assigned in init; reading a
     * field from another group throws UninitializedPropertyAccessException, which is why binding
     * branches on the same layout id.
     */
    class HistoryViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        // ===== LAYOUT TRANSAKSI =====
        lateinit var noUrut: TextView
        lateinit var statusHistory: TextView
        lateinit var tglHistory: TextView
        lateinit var denomHistory: TextView
        lateinit var nomorHistory: TextView
        lateinit var oprHistory: TextView
        lateinit var pengirimHistory: TextView
        lateinit var snHistory: TextView
        lateinit var saldoHistory: TextView
        lateinit var cetakButton: Button
        lateinit var statusCard: CardView

        // ===== LAYOUT DEPOSIT =====
        lateinit var noUrutDep: TextView
        lateinit var saldoDep: TextView
        lateinit var kodeDep: TextView
        lateinit var nominalDep: TextView
        lateinit var namaDep: TextView
        lateinit var tanggalDep: TextView
        lateinit var ketDep: TextView
        // ===== LAYOUT Harga =====
        lateinit var operator: TextView
        lateinit var denom: TextView
        lateinit var status: TextView
        lateinit var harga: TextView
        lateinit var ket: TextView

        init {
            if (viewType == layoutTransaksi) {
                // TRANSAKSI
                noUrut = itemView.findViewById(R.id.tvNoUrut)
                statusHistory = itemView.findViewById(R.id.tvStatusHistoryTrx)
                tglHistory = itemView.findViewById(R.id.tvTglHistory)
                denomHistory = itemView.findViewById(R.id.tvDenomHistory)
                nomorHistory = itemView.findViewById(R.id.tvNomorHistory)
                oprHistory = itemView.findViewById(R.id.tvOprHistory)
                pengirimHistory = itemView.findViewById(R.id.tvPengirimHistory)
                snHistory = itemView.findViewById(R.id.tvSnHistory)
                saldoHistory = itemView.findViewById(R.id.tvSaldoHistory)
                cetakButton = itemView.findViewById(R.id.btnCetakHistory)
                statusCard = itemView.findViewById(R.id.cvStatusHistoryTrx)
            } else if (viewType == layoutDeposit) {
                // DEPOSIT
                noUrutDep = itemView.findViewById(R.id.tvNoUrutD)
                saldoDep = itemView.findViewById(R.id.tvSaldoD)
                kodeDep = itemView.findViewById(R.id.tvKodeD)
                nominalDep = itemView.findViewById(R.id.tvNominalD)
                namaDep = itemView.findViewById(R.id.tvNamaD)
                tanggalDep = itemView.findViewById(R.id.tvTanggalD)
                ketDep = itemView.findViewById(R.id.tvKetD)
            } else if (viewType == layoutHarga) {
                operator = itemView.findViewById(R.id.tvOperator)
                denom = itemView.findViewById(R.id.tvDenom)
                status = itemView.findViewById(R.id.tvStatus)
                harga = itemView.findViewById(R.id.tvHarga)
                ket = itemView.findViewById(R.id.tvKet)
            }
        }
    }

    /**
     * viewType here is the layout id from getItemViewType, so it is inflated as is and also stored
     * on the holder for onBindViewHolder to branch on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return HistoryViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // Any exception while binding, such as a bad cast, is caught here and the row is left
        // partly bound.
        try {
            val holderType = holder.viewType
            if (holderType == layoutTransaksi) {
                val trx = items[position] as ListHistoryTransaksi
                holder.noUrut.text = trx.sequenceNumber
                // Status "1", "0" and "2" each set both the label and the card colour; any other
                // value changes neither, leaving whatever the view already showed.
                if (trx.status == "1") {
                    holder.statusHistory.text = "Sukses"
                    holder.statusCard.setCardBackgroundColor(context.resources.getColor(R.color.metroGreen))
                } else if (trx.status == "0") {
                    holder.statusHistory.text = "Gagal"
                    holder.statusCard.setCardBackgroundColor(context.resources.getColor(R.color.colorMerah))
                } else if (trx.status == "2") {
                    holder.statusHistory.text = "Tunggu"
                    holder.statusCard.setCardBackgroundColor(context.resources.getColor(R.color.metroOrange))
                }
                // Reformats only the layout of the date, from a numeric month in "yyyy-MM-dd
                // HH:mm:ss" to a month name in "dd-MMM-yyyy HH:mm:ss".
                holder.tglHistory.text = AppUtils.convertDateFormat("yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy HH:mm:ss",trx.date)
                holder.denomHistory.text = trx.productCode.uppercase(Locale.getDefault())
                holder.nomorHistory.text = trx.targetPhone
                holder.oprHistory.text = AppUtils.formatNumberGerman(trx.price)
                // The characters at indexes 3 to 9, as far as memberPhone reaches. For example,
                // "081234567890" gives "2345678", shown as "Pengirim : xxx2345678...".
                val pengirim = trx.memberPhone.take(10).drop(3)
                holder.pengirimHistory.text = "Pengirim : xxx" + pengirim + "..."
                holder.snHistory.text = "SN : " + trx.serialNumber

                // A closing balance above the opening one is shown as a top-up with "+"; one that
                // is not a whole number counts as 0. For example, opening 50000 and closing 45000
                // is shown with " - ".
                if ((trx.closingBalance.toIntOrNull() ?: 0) > (trx.openingBalance.toIntOrNull() ?: 0)) {
                    holder.saldoHistory.text = AppUtils.formatNumberGerman(trx.openingBalance) + " + " + AppUtils.formatNumberGerman(trx.price) + " = "+ AppUtils.formatNumberGerman(trx.closingBalance)
                } else {
                    holder.saldoHistory.text = AppUtils.formatNumberGerman(trx.openingBalance) + " - " + AppUtils.formatNumberGerman(trx.price) + " = "+ AppUtils.formatNumberGerman(trx.closingBalance)
                }
                // The button is hidden first on every bind, so a recycled row that showed it for
                // an earlier item is reset before the check below.
                holder.cetakButton.visibility = View.GONE
                // True only when the code has at least three characters and starts with "CEK":
                // "CEKPLN" gives true, while "CE" skips substring and gives false.
                val cek = if (trx.productCode.length > 2) {
                    trx.productCode.substring(0, 3) == "CEK"
                }else{
                    false
                }
                // The print button shows only for a status "1" transaction whose product code does
                // not start with "CEK".
                if (!cek && trx.status == "1") {
                    holder.cetakButton.visibility = View.VISIBLE
                }
                holder.cetakButton.setOnClickListener {
                    // The dialog is not cancelable, so it closes only through its positive or
                    // negative button.
                    val d = MaterialDialog.Builder(context)
                    d.customView(R.layout.dialog_cetak, true)
                    d.cancelable(false)
                    d.title("Ubah Harga\n"+holder.denomHistory.text.toString())
                    d.positiveText("Terapkan")
                    d.negativeText(android.R.string.cancel)
                    // Runs only when the positive button is pressed, after the code below has
                    // filled tagInput, admInput and ttagInput with this dialog's views.
                    d.onPositive { _, _ ->
                        val intent = Intent(context, BtPrint4::class.java)
                        val bundle = Bundle()
                        // Each of tag, admin fee and title tag keeps its stored first "~" segment
                        // and pairs it with the edited value, stripped of "." and ",": tag
                        // "5000~7500" edited to "8.000" is sent as "5000~8000".
                        val tag = trx.tag.split("~")
                        var newTag = tagInput.text.toString()
                        newTag = newTag.replace(".", "")
                        newTag = newTag.replace(",", "")
                        val tagOld: String = tag[0]

                        val adm = trx.adminFee.split("~")
                        var newAdm = admInput.text.toString()
                        newAdm = newAdm.replace(".", "")
                        newAdm = newAdm.replace(",", "")
                        val admOld: String = adm[0]

                        val ttag = trx.titleTag.split("~")
                        var newTtag = ttagInput.text.toString()
                        newTtag = newTtag.replace(".", "")
                        newTtag = newTtag.replace(",", "")
                        val ttagOld: String = ttag[0]

                        // Extras keys expected by BtPrint4: the date, transaction id, ten generic
                        // values, the three rebuilt "~" pairs, title, footer and reference.
                        bundle.putString("tgltrx",trx.date)
                        bundle.putString("notrx",trx.transactionId)
                        bundle.putString("v1",trx.value1)
                        bundle.putString("v2",trx.value2)
                        bundle.putString("v3",trx.value3)
                        bundle.putString("v4",trx.value4)
                        bundle.putString("v5",trx.value5)
                        bundle.putString("v6",trx.value6)
                        bundle.putString("v7",trx.value7)
                        bundle.putString("v8",trx.value8)
                        bundle.putString("v9",trx.value9)
                        bundle.putString("v10",trx.value10)
                        bundle.putString("ttag",ttagOld+"~"+newTtag)
                        bundle.putString("adm",admOld+"~"+newAdm)
                        bundle.putString("tag",tagOld+"~"+newTag)
                        bundle.putString("title",trx.title)
                        bundle.putString("footer",trx.footer)
                        bundle.putString("reff",trx.reference)
                        intent.putExtras(bundle)

                        context.startActivity(intent)
                    }
                    // The dialog must be built and shown before its custom view is read, and the
                    // input fields are assigned only here, before the user can press the positive
                    // button.
                    val dialog = d.build()
                    dialog.show()
                    tagInput = dialog.customView!!.findViewById(R.id.edtdcTag) as TextInputEditText
                    admInput = dialog.customView!!.findViewById(R.id.edtdcAdm) as TextInputEditText
                    ttagInput = dialog.customView!!.findViewById(R.id.edtdcTtag) as TextInputEditText
                    // tagInput and admInput each get a watcher that is also given the other two
                    // inputs, while ttagInput only gets a formatter.
                    AppUtils.attachRupiahWatcher(tagInput,admInput,ttagInput)
                    AppUtils.attachRupiahWatcher(admInput,tagInput,ttagInput)
                    AppUtils.attachRupiahFormatter(ttagInput)

                    // Prefilled values: a tag of exactly "HARGA~0" puts the price in the tag and
                    // title tag inputs with admin "0"; otherwise each input shows the part after
                    // the first "~", or "00" when the stored value has no "~".
                    if (trx.tag.toString() == "HARGA~0") {
                        tagInput.setText(trx.price)
                        admInput.setText("0")
                        ttagInput.setText(trx.price)
                    }else{
                        if (trx.tag.split("~").size > 1) {
                            val tag = trx.tag.split("~")
                            tagInput.setText(tag[1])
                        }else{
                            tagInput.setText("00")
                        }
                        if (trx.adminFee.split("~").size > 1) {
                            val adm = trx.adminFee.split("~")
                            admInput.setText(adm[1])
                        }else{
                            admInput.setText("00")
                        }
                        if (trx.titleTag.split("~").size > 1) {
                            val ttag = trx.titleTag.split("~")
                            ttagInput.setText(ttag[1])
                        }else{
                            ttagInput.setText("00")
                        }

                    }

                }
                // Tapping the row itself, not the print button, passes this transaction to
                // onTransactionDeleted.
                holder.itemView.setOnClickListener{
                    itemClickListener.onTransactionDeleted(trx)
                }

            } else if (holderType == layoutDeposit) {
                // The deposit layout serves both "Deposit" and "Mutasi", and each row must hold a
                // DepositItem.
                val deposit = items[position] as DepositItem
                holder.noUrutDep.text = deposit.urutNo
                holder.kodeDep.text = deposit.code
                holder.namaDep.text =deposit.name
                holder.nominalDep.text = AppUtils.formatNumberGerman(deposit.price)
                holder.tanggalDep.text = deposit.date
                holder.ketDep.text = deposit.note
                // The closing balance of the entry is shown after "Balance : ", formatted the same
                // way as the amount.
                holder.saldoDep.text = "Balance : " +  AppUtils.formatNumberGerman(deposit.closingBalance)

                holder.itemView.setOnClickListener {
                    itemClickListener.onDepositSelected(deposit)
                }
            } else if (holderType == layoutHarga) {
                val event = items[position] as ProductPrice
                holder.denom.text = event.denomination
                holder.operator.text = event.operator
                holder.ket.text = SpannableString(holder.ket.text)
                holder.ket.text = event.description
                holder.ket.length()
                // Status "1" is Open, "2" Gangguan and "3" Kosong; any other value, including an
                // empty string, is shown as Close in red.
                if (event.status == "1") {
                    holder.status.text = "Open"
                    holder.status.setTextColor(context.resources.getColor(R.color.colorHijau))
                } else if (event.status == "2") {
                    holder.status.text = "Gangguan"
                    holder.status.setTextColor(context.resources.getColor(R.color.metroOrange))
                } else if (event.status == "3") {
                    holder.status.text = "Kosong"
                    holder.status.setTextColor(context.resources.getColor(R.color.metroYellow))
                }else {
                    holder.status.text = "Close"
                    holder.status.setTextColor(context.resources.getColor(R.color.colorMerah))

                }

                holder.harga.text = AppUtils.formatNumberGerman(event.price)
                // Tapping a price row passes its ProductPrice to onPriceSelected.
                holder.itemView.setOnClickListener {
                    itemClickListener.onPriceSelected(event)
                }


            }
        }catch (e : java.lang.Exception){
            e.toString()
        }
    }

    /**
     * Empties the same ArrayList the caller passed in, so the caller's list is emptied too.
     */
    fun clear() {
        items.clear()
    }
}
