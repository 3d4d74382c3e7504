package com.zendelin.apkservpul.ui

import android.content.DialogInterface

internal object NoOpCancelClick : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
    }
}
