/*
 * Configures a dialog builder by adding one positive button, labelled with the platform's yes
 * string, whose callback does nothing.
 */
package com.zendelin.apkservpul.ui

import android.content.DialogInterface

import unnamed.DialogBuilder

object OkDialogBuilder : (DialogBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: DialogBuilder<out DialogInterface>) {
        builder.addPositiveButton(android.R.string.yes, DismissListener)
    }
}
