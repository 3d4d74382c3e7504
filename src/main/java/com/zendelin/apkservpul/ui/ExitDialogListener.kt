/*
 * A dialog callback that ends the whole process with exit status 1.
 */
package com.zendelin.apkservpul.ui

import android.content.DialogInterface

object ExitDialogListener:(DialogInterface)->Unit {
    override fun invoke(d: DialogInterface) {
        System.exit(1)
    }

}
