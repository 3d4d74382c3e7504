// Stand-in for SpinnerDialog (in.galaxyofandroid.spinerdialog, not served), which this app names
// ChoiceDialog and CenterSelectListener: a searchable pick-one dialog, the members the app calls.
// The list is read when the dialog is shown, so items added after construction are offered.
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zendelin.tsreload2.R

interface CenterSelectListener {
    /** item is the picked text, position its index in the full list. */
    fun onCenterSelected(item: String, position: Int)
}

class ChoiceDialog(
    private val context: Context,
    private val items: List<String>,
    private val title: String,
    private val style: Int,
    private val closeText: String
) {
    private var listener: CenterSelectListener? = null

    constructor(context: Context, items: List<String>, title: String, closeText: String) :
        this(context, items, title, 0, closeText)

    fun setCenterSelectListener(listener: CenterSelectListener) {
        this.listener = listener
    }

    fun show() {
        val titleView = TextView(context).apply { id = R.id.spinerTitle; text = title; textSize = 18f }
        val search = EditText(context).apply { id = R.id.searchBox; hint = "Cari" }
        val shown = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ArrayList(items))
        val list = ListView(context).apply { id = R.id.list; adapter = shown }
        val close = TextView(context).apply { id = R.id.close; text = closeText; textSize = 16f }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(titleView); addView(search); addView(list); addView(close)
        }
        val dialog = AlertDialog.Builder(context).setView(content).create()
        if (style != 0) dialog.window?.attributes?.windowAnimations = style
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shown.clear()
                shown.addAll(items.filter { it.contains(s.toString(), ignoreCase = true) })
            }
        })
        list.setOnItemClickListener { _, _, position, _ ->
            val picked = shown.getItem(position)!!
            listener?.onCenterSelected(picked, items.indexOf(picked))
            dialog.dismiss()
        }
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
