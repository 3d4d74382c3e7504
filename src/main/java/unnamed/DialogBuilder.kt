/*
 * Declares how a dialog of type D is put together: callers set its title and whether it can be
 * cancelled, add positive, negative or neutral buttons by text or string resource id, and then
 * call show(), which returns the dialog it shows.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface

/**
 * A dialog being put together: title, buttons and cancelability, then show() builds and shows D.
 * Button handlers receive only the dialog.
 */
interface DialogBuilder<out D : DialogInterface> {
    fun getContext(): Context
    fun setTitle(value: CharSequence)
    fun setCancelable(cancelable: Boolean)
    fun addPositiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit)
    fun addPositiveButton(buttonResId: Int, onClicked: (DialogInterface) -> Unit)
    fun addNegativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit)
    fun addNegativeButton(buttonResId: Int, onClicked: (DialogInterface) -> Unit)
    fun addNeutralButton(buttonText: String, onClicked: (DialogInterface) -> Unit)
    fun show(): D
}
