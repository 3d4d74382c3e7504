// Stand-in for SmoothDateRangePicker (com.leavjenn.smoothdaterangepicker, not served), under the
// same name: a platform dialog fragment where a start and an end date are picked; OK hands both to
// the listener (months zero-based, as in java.util.Calendar).
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class SmoothDateRangePicker : DialogFragment() {

    interface OnDateRangeSetListener {
        fun onDateRangeSet(view: SmoothDateRangePicker, yearStart: Int, monthStart: Int, dayStart: Int,
                           yearEnd: Int, monthEnd: Int, dayEnd: Int)
    }

    private var listener: OnDateRangeSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val start = DatePicker(activity)
        val end = DatePicker(activity)
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = "Dari" })
            addView(start)
            addView(TextView(activity).apply { text = "Sampai" })
            addView(end)
        }
        return AlertDialog.Builder(activity)
            .setView(ScrollView(activity).apply { addView(content) })
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onDateRangeSet(this, start.year, start.month, start.dayOfMonth,
                    end.year, end.month, end.dayOfMonth)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateRangeSetListener): SmoothDateRangePicker =
            SmoothDateRangePicker().apply { this.listener = listener }
    }
}
