package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

/**
 * Adds only an OK button with an empty listener; no title.
 */
object OkDialogBuilder:(DialogBuilder<*>)->Unit {
    override fun invoke(dlg: DialogBuilder<*>) {
        dlg.setPositiveButton(android.R.string.yes,OkDialogDismissListener)
    }

}
