package com.zendelin.apkservpul.ui

import android.content.DialogInterface

internal object DismissHandler {
    /**
     * Empty body: the OK button needs a handler but does no extra work.
     */
    fun handle(dialog: DialogInterface) {}
}
