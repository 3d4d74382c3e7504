package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

/**
 * Titles the dialog "Gagal"; its OK listener does nothing.
 */
object RetryFailDialogBuilder : (DialogBuilder<*>)-> Unit {
    override fun invoke(dlg: DialogBuilder<*>) {
        dlg.setTitle("Gagal")
        dlg.addPositiveButton(android.R.string.yes, RetryFailDialogDismissListener)
    }

}
