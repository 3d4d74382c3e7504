/*
 * Sets a fixed failure title and a yes button wired to DismissListener on any DialogBuilder it is
 * given.
 */
package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

internal object ErrorDialog {
    fun configure(builder: DialogBuilder<*>): Unit = with(builder) {
        setTitle("Gagal")
        addPositiveButton(android.R.string.yes, DismissListener)
    }
}
