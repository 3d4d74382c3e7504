package com.zendelin.apkservpul.ui

import android.content.DialogInterface

/**
 * Empty body: pressing the button triggers no retry or other action.
 */
object RetryFailDialogDismissListener:(DialogInterface)->Unit {
    override fun invoke(d: DialogInterface) {

    }
}
