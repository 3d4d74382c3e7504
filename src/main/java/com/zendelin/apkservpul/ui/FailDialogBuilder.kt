package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

/**
 * Titles the dialog "Gagal"; OK runs a listener that does nothing.
 */
object FailDialogBuilder : (DialogBuilder<*>)-> Unit {
    override fun invoke(dlg: DialogBuilder<*>) {
        dlg.setTitle("Gagal")
        dlg.addPositiveButton(android.R.string.yes,FailDialogDismissListener)
    }

}
