/*
 * Shows one of three kinds of record list in a RecyclerView: transaction history, deposit or
 * mutation entries, or downline partners. The kind is fixed by the tab name given to the
 * constructor. getItemViewType turns that name into a row layout id, onCreateViewHolder inflates
 * that id, and ItemViewHolder looks up only the views that layout holds. onBindViewHolder casts
 * the item at each position to the matching item class, fills the views and sends row taps to the
 * ItemListener. A successful transaction that is not a CEK product also gets a print button, which
 * opens a price-editing dialog and passes the edited values to the BtPrint4 activity.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.tsreload2.R
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The adapter reads and changes items, which is the list object the caller passes in, not a copy.
 * Each element is cast during binding to the class that the tab's branch expects.
 */
class TransactionListAdapter(mView: String, mylist: ArrayList<Any>, context: Context, mItemClickListener: ItemListener) : RecyclerView.Adapter<TransactionListAdapter.ItemViewHolder>() {

    // Initialize member variables
    private val items = mylist
    private val viewName = mView
    private val context = context
    private val clickListener = mItemClickListener

    /**
     * These hold the fields of the print dialog shown last. They stay unassigned until the first
     * print click, and every later click overwrites them, so the confirm callback reads the fields
     * of the dialog it belongs to.
     */
    private lateinit var tagInput: TextInputEditText
    private lateinit var admInput: TextInputEditText
    private lateinit var ttagInput: TextInputEditText

    /**
     * The layout resource ids also serve as view type numbers, and ItemViewHolder compares against
     * them as well. The init block writes the same values that the initializers already set.
     */
    companion object {

        // Row layouts, also used as view types
        private var layoutTransaksi = R.layout.item_history_transaksi
        private var layoutDeposit = R.layout.item_history_dep
        private var layoutMitra = R.layout.item_mitra

        init {
            layoutTransaksi = R.layout.item_history_transaksi
            layoutDeposit = R.layout.item_history_dep
            layoutMitra = R.layout.item_mitra
        }
    }

    /**
     * The count comes straight from the shared list, so it drops to 0 after clearItems.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every row gets the same view type, chosen by the list's own tab (mView) rather than by
     * position: "List", "Transaksi", "Deposit" or "Mutasi", the pages of MitraHistoryPagerAdapter.
     */
    override fun getItemViewType(position: Int): Int {
        // indexOf gives -1 for any name not in the list, and that case falls through to the final
        // return. For example, "Mutasi" has index 3 and maps to layoutDeposit, the same as
        // "Deposit", so rows of those two tabs share holders.
        when (listOf("List", "Transaksi", "Deposit", "Mutasi").indexOf(viewName)) {
            0 -> {
                return layoutMitra
            }
            1 -> {
                return layoutTransaksi
            }
            2 -> {
                return layoutDeposit
            }
            3 -> {
                return layoutDeposit
            }
        }

        return 0
    }

    /**
     * Because viewType is already a layout id, it is inflated as it is. attachToRoot is false
     * because RecyclerView adds the row itself. The type is stored in the holder so that its init
     * block and onBindViewHolder look up and fill the same set of views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return ItemViewHolder(view, viewType)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        AppUtils.logVerbose("CEKSWEEP", "POSOISINYA : ${position} listnya : "+items.size.toString())
        try {
            // The branch is chosen by the holder's own type and not by the tab name. A holder only
            // has the views of its own layout looked up.
            val viewType = holder.viewType

            if (viewType == layoutTransaksi) {
                val c: TransactionHistoryItem = items[position] as TransactionHistoryItem
                // The status is compared as a string, and only "1", "0" and "2" set the label and
                // card colour.
                holder.noUrutText.text = (c.sequenceNumber)
                if (c.status == "1") {
                    holder.statusText.text = "Sukses"
                    holder.statusCard.setCardBackgroundColor(context.getResources().getColor(R.color.metroGreen))
                } else if (c.status == "0") {
                    holder.statusText.text = "Gagal"
                    holder.statusCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorMerah))
                } else if (c.status == "2") {
                    holder.statusText.text = "Tunggu"
                    holder.statusCard.setCardBackgroundColor(context.getResources().getColor(R.color.metroOrange))
                }
                // AppUtils reformats the stored date from "yyyy-MM-dd HH:mm:ss" into the display
                // pattern with the month as a name.
                val formatedDate = AppUtils.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm:ss", c.date)
                holder.tglText.text = (formatedDate)
                holder.denomText.text = (c.productCode.uppercase())
                holder.nomorText.text = (c.targetPhone)
                holder.oprText.text = (AppUtils.formatNumberGerman(c.price))
                // This shows the characters at indexes 3 to 9, as far as the number reaches. For
                // example, "08123456789" becomes "Pengirim : xxx2345678...".
                holder.pengirimText.text = ("Pengirim : xxx" + c.memberPhone.take(10).drop(3) + "...")
                holder.snText.text = "SN : " + c.serialNumber
                // The sign is picked by comparing the balances (one that is not a whole number
                // counts as 0). For opening 50000 and closing 40000, the row reads
                // opening - price = closing.
                if ((c.closingBalance.toIntOrNull() ?: 0) > (c.openingBalance.toIntOrNull() ?: 0)) {
                    holder.saldoText.text = (AppUtils.formatNumberGerman(c.openingBalance) + " + " + AppUtils.formatNumberGerman(c.price) + " = " + AppUtils.formatNumberGerman(c.closingBalance))
                } else {
                    holder.saldoText.text = (AppUtils.formatNumberGerman(c.openingBalance) + " - " + AppUtils.formatNumberGerman(c.price) + " = " + AppUtils.formatNumberGerman(c.closingBalance))
                }
                // The button is hidden on every bind before the checks run. A reused holder could
                // still be showing it for an earlier item, and this resets it.
                holder.cetakButton.setVisibility(View.GONE)
                var isCek = false
                // isCek is true only when the code has at least three characters and the stored
                // code starts with uppercase "CEK". The test uses the raw code and not the
                // uppercased text on screen. For example, "CEKPLN" gets no button, while "cekpln"
                // with status "1" does, and a two-character code like "CE" counts as not CEK.
                if (c.productCode.length > 2) {
                    if (c.productCode.substring(0, 3) == "CEK") {
                        isCek = true
                    } else {
                        isCek = false
                    }
                } else {
                    isCek = false
                }
                if (!isCek && c.status == "1") {
                    holder.cetakButton.setVisibility(View.VISIBLE)
                }

                // A new listener is set on each bind and replaces the old one. It captures this
                // row's item c, so a reused holder prints the item it now shows.
                holder.cetakButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        var builder: MaterialDialog.Builder? = null
                        val dialog: MaterialDialog
                        // Because of cancelable(false), only the dialog's buttons close it.
                        builder = MaterialDialog.Builder(context)
                        builder.customView(R.layout.dialog_cetak, true)
                        builder.cancelable(false)
                        builder.title("Ubah Harga\n" + holder.denomText.text.toString())
                        builder.positiveText("Terapkan")
                        builder.negativeText(android.R.string.cancel)
                        // This runs only on the positive "Terapkan" button. The negative button
                        // just closes the dialog.
                        builder.onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                                val i = Intent(context, BtPrint4::class.java)
                                val bundle = Bundle()

                                // Each value is stored as "label~amount"; the amount is replaced by the edited one
                                val tag = c.tag.split("~")
                                // Dots and commas are stripped so that only digits remain, so
                                // "20.000" becomes "20000" and "1,500" becomes "1500".
                                val newTag = tagInput.text.toString().replace(".", "").replace(",", "")

                                val adm = c.adminFee.split("~")
                                val newAdm = admInput.text.toString().replace(".", "").replace(",", "")

                                val ttag = c.titleTag.split("~")
                                val newTtag = ttagInput.text.toString().replace(".", "").replace(",", "")

                                // The date and transaction id go out unchanged, and value1 to
                                // value10 are passed under the keys v1 to v10.
                                bundle.putString("tgltrx", c.date)
                                bundle.putString("notrx", c.transactionId)
                                bundle.putString("v1", c.value1)
                                bundle.putString("v2", c.value2)
                                bundle.putString("v3", c.value3)
                                bundle.putString("v4", c.value4)
                                bundle.putString("v5", c.value5)
                                bundle.putString("v6", c.value6)
                                bundle.putString("v7", c.value7)
                                bundle.putString("v8", c.value8)
                                bundle.putString("v9", c.value9)
                                bundle.putString("v10", c.value10)
                                // The label before the first "~" is kept and the edited amount is
                                // joined to it. For example, "HARGA~15000" edited to "20.000"
                                // gives "HARGA~20000". A stored value with no "~" is taken whole
                                // as the label.
                                bundle.putString("ttag", ttag[0]+"~"+newTtag)
                                bundle.putString("adm", adm[0]+"~"+newAdm)
                                bundle.putString("tag", tag[0]+"~"+newTag)
                                bundle.putString("title", c.title)
                                bundle.putString("footer", c.footer)
                                bundle.putString("reff", c.reference)
                                i.putExtras(bundle)
                                // The activity is started from the adapter's context, so that
                                // context must be one that can launch activities.
                                context.startActivity(i)
                            }
                        })
                        dialog = builder.build()
                        dialog.show()
                        // The fields are looked up right after show() on the same thread, before
                        // any button can be tapped, so the lateinit fields are set before
                        // onPositive reads them.
                        tagInput = dialog.customView!!.findViewById<View>(R.id.edtdcTag) as TextInputEditText
                        admInput = dialog.customView!!.findViewById<View>(R.id.edtdcAdm) as TextInputEditText
                        ttagInput = dialog.customView!!.findViewById<View>(R.id.edtdcTtag) as TextInputEditText

                        // The tag and admin fields each get a watcher that is also given the other
                        // two fields. The total field only gets the Rupiah formatter.
                        AppUtils.attachRupiahWatcher(tagInput, admInput, ttagInput)
                        AppUtils.attachRupiahWatcher(admInput, tagInput, ttagInput)
                        AppUtils.attachRupiahFormatter(ttagInput)

                        // Only the exact value "HARGA~0" takes this branch. It fills the tag and
                        // total fields with the transaction price and the admin field with "0".
                        // For example, a price of "15000" gives 15000, 0 and 15000.
                        if (c.tag.toString() == "HARGA~0") {
                            tagInput.setText(c.price)
                            admInput.setText("0")
                            ttagInput.setText(c.price)
                        } else {

                            // Each field shows the part after the first "~", or "00" when there is
                            // none. For example, "ADMIN~2500" shows "2500", and "A~1~2" shows only
                            // "1".
                            if (c.tag.split("~").size > 1) {
                                val t = c.tag.split("~")
                                tagInput.setText(t.get(1))
                            } else {
                                tagInput.setText("00")
                            }

                            if (c.adminFee.split("~").size > 1) {
                                val t = c.adminFee.split("~")
                                admInput.setText(t.get(1))
                            } else {
                                admInput.setText("00")
                            }

                            if (c.titleTag.split("~").size > 1) {
                                val t = c.titleTag.split("~")
                                ttagInput.setText(t.get(1))
                            } else {
                                ttagInput.setText("00")
                            }
                        }
                    }
                })

                // Forward row clicks to the listener
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    // The tap passes the item captured when this row was last bound.
                    override fun onClick(v: View) {
                        clickListener.onTransactionSelected(c)
                    }
                })
            }
            else if (viewType == layoutDeposit) {
                // The deposit layout is used for the "Deposit" and "Mutasi" tabs alike.
                val deposit: DepositItem = items[position] as DepositItem
                // Unlike transaction rows, deposit rows show the date as stored, and only the
                // amounts are reformatted.
                holder.noUrutDText.text = deposit.urutNo
                holder.kodeDText.text = deposit.code
                holder.namaDText.text = deposit.name
                holder.nominalDText.text = AppUtils.formatNumberGerman(deposit.price)
                holder.tanggalDText.text = deposit.date
                holder.ketDText.text = deposit.note
                holder.saldoDText.text = "Balance : " + AppUtils.formatNumberGerman(deposit.closingBalance)

                // Forward row clicks to the listener
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        clickListener.onDepositSelected(deposit)
                    }
                })
            }
            else if (viewType == layoutMitra) {
                // The "List" tab shows downline partners, with each money value formatted by
                // AppUtils under its own label.
                val downline: DownlineListItem = items[position] as DownlineListItem
                holder.noMText.text = downline.noUrut
                holder.kodeMText.text = downline.kodeReseller
                holder.namaMText.text = downline.namaReseller
                holder.jDownlineText.text = "Jml Downline : " + downline.jmlDownline
                holder.pointMText.text = "Point : " + downline.point + "p"
                holder.saldoMText.text = "Saldo : Rp. "+AppUtils.formatNumberGerman(downline.deposit)
                holder.rebatMText.text = "Rebat : Rp. "+AppUtils.formatNumberGerman(downline.rebat)
                holder.hutangMText.text = "Hutang : Rp. "+AppUtils.formatNumberGerman(downline.hutang)

                // Forward row clicks to the listener
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        clickListener.onDownlineSelected(downline)
                    }
                })
            }

        } catch (e: Exception) {
            // Any exception while binding, such as a row of another type than the tab's, is
            // caught here, and the row keeps whatever an earlier bind left in it.
            e.toString()
        }
    }

    /**
     * This empties the caller's list object as well, since items refers to it. No change
     * notification is sent from here.
     */
    fun clearItems() {
        items.clear()
    }

    /**
     * viewType is the inflated layout id. It decides which lateinit views the init block assigns,
     * and onBindViewHolder reads it to pick its branch.
     */
    class ItemViewHolder(view: View, var viewType: Int) : RecyclerView.ViewHolder(view) {
        var rootView = view
        lateinit var noUrutText: TextView
        lateinit var statusText: TextView
        lateinit var tglText: TextView
        lateinit var denomText: TextView
        lateinit var nomorText: TextView
        lateinit var oprText: TextView
        lateinit var pengirimText: TextView
        lateinit var snText: TextView
        lateinit var saldoText: TextView
        lateinit var cetakButton: Button
        lateinit var noUrutDText: TextView
        lateinit var saldoDText: TextView
        lateinit var kodeDText: TextView
        lateinit var nominalDText: TextView
        lateinit var namaDText: TextView
        lateinit var tanggalDText: TextView
        lateinit var ketDText: TextView
        lateinit var statusCard: CardView
        lateinit var noMText: TextView
        lateinit var kodeMText: TextView
        lateinit var namaMText: TextView
        lateinit var jDownlineText: TextView
        lateinit var pointMText: TextView
        lateinit var saldoMText: TextView
        lateinit var rebatMText: TextView
        lateinit var hutangMText: TextView


        /**
         * The lookups for each type match the views that the matching branch of onBindViewHolder
         * fills. Views belonging to the other types stay unassigned in this holder.
         */
        init {
            // Initialize the views present in the cardview layout
            if (viewType == layoutTransaksi) {
                noUrutText = rootView.findViewById(R.id.tvNoUrut)
                statusText = rootView.findViewById(R.id.tvStatusHistoryTrx)
                tglText = rootView.findViewById(R.id.tvTglHistory)
                denomText = rootView.findViewById(R.id.tvDenomHistory)
                nomorText = rootView.findViewById(R.id.tvNomorHistory)
                oprText = rootView.findViewById(R.id.tvOprHistory)
                pengirimText = rootView.findViewById(R.id.tvPengirimHistory)
                snText = rootView.findViewById(R.id.tvSnHistory)
                saldoText = rootView.findViewById(R.id.tvSaldoHistory)
                cetakButton = rootView.findViewById(R.id.btnCetakHistory)
                statusCard = rootView.findViewById(R.id.cvStatusHistoryTrx)
            }
            else if (viewType == layoutDeposit) {
                noUrutDText = rootView.findViewById(R.id.tvNoUrutD)
                saldoDText = rootView.findViewById(R.id.tvSaldoD)
                kodeDText = rootView.findViewById(R.id.tvKodeD)
                nominalDText = rootView.findViewById(R.id.tvNominalD)
                namaDText = rootView.findViewById(R.id.tvNamaD)
                tanggalDText = rootView.findViewById(R.id.tvTanggalD)
                ketDText = rootView.findViewById(R.id.tvKetD)

            }
            else if (viewType == layoutMitra) {
                noMText = rootView.findViewById(R.id.tvNoM)
                kodeMText = rootView.findViewById(R.id.tvKodeM)
                namaMText = rootView.findViewById(R.id.tvNamaM)
                jDownlineText = rootView.findViewById(R.id.tvJDownlineM)
                pointMText = rootView.findViewById(R.id.tvPointM)
                saldoMText = rootView.findViewById(R.id.tvSaldoM)
                rebatMText = rootView.findViewById(R.id.tvRebatM)
                hutangMText = rootView.findViewById(R.id.tvHutangM)
            }
        }
    }
}
