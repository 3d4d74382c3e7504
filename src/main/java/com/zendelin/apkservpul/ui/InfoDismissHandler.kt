package com.zendelin.apkservpul.ui

import android.content.DialogInterface

internal object InfoDismissHandler {
    /**
     * Empty body: pressing OK needs no action beyond closing the dialog.
     */
    fun handle(dialog: DialogInterface) {}
}
