/*
 * Sets the fixed "Info" title and a yes button wired to DismissListener on any DialogBuilder it is
 * given.
 */
package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

internal object InfoDialog {
    fun configure(builder: DialogBuilder<*>): Unit = with(builder) {
        setTitle("Info")
        addPositiveButton(android.R.string.yes, DismissListener)
    }
}
