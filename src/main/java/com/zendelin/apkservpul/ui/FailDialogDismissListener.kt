package com.zendelin.apkservpul.ui

import android.content.DialogInterface

/**
 * Empty body: the button runs no extra work when pressed.
 */
object FailDialogDismissListener:(DialogInterface)->Unit {
    override fun invoke(d: DialogInterface) {

    }
}
