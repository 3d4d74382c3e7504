package com.zendelin.apkservpul.ui

import android.content.DialogInterface

import unnamed.DialogBuilder

internal object OkDialogBuilder : (DialogBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: DialogBuilder<out DialogInterface>) {
        builder.positiveButton(android.R.string.yes, NoOpOkClick)
    }
}
