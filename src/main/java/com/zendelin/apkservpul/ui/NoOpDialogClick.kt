package com.zendelin.apkservpul.ui

import android.content.DialogInterface

internal object NoOpDialogClick : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
    }
}
