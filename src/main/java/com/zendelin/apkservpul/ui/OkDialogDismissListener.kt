package com.zendelin.apkservpul.ui

import android.content.DialogInterface

/**
 * Empty body: the OK press triggers no further work.
 */
object OkDialogDismissListener:(DialogInterface)->Unit {
    override fun invoke(d: DialogInterface) {

    }
}
