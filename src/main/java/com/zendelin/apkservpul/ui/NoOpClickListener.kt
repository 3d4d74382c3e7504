package com.zendelin.apkservpul.ui

import android.content.DialogInterface

/**
 * Used for the "Batal" button, which only closes the dialog.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
