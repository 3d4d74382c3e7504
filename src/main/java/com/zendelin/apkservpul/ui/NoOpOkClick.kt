package com.zendelin.apkservpul.ui

import android.content.DialogInterface

internal object NoOpOkClick : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
    }
}
