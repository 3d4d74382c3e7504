package com.zendelin.apkservpul.ui

import android.content.DialogInterface

import unnamed.DialogBuilder

internal object FailureDialogBuilder : (DialogBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: DialogBuilder<out DialogInterface>) {
        builder.setTitle("Gagal")
        builder.addPositiveButton(android.R.string.yes, NoOpDialogClick)
    }
}
