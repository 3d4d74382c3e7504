/*
 * Configures a dialog builder with a fixed title and a positive button that terminates the
 * process.
 */
package com.zendelin.apkservpul.ui

import unnamed.DialogBuilder

object ThankYouDialogBuilder: (DialogBuilder<*>)->Unit {
    override fun invoke(dlg: DialogBuilder<*>) {
        dlg.setTitle("Terimakasih")
        dlg.addPositiveButton(android.R.string.yes,ExitDialogListener)
    }

}
