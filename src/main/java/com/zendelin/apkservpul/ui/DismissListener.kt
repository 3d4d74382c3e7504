/*
 * A dialog callback whose body is empty and leaves the dialog untouched.
 */
package com.zendelin.apkservpul.ui

import android.content.DialogInterface

object DismissListener:(DialogInterface)->Unit {
    override fun invoke(d: DialogInterface) {

    }
}
