/*
 * Adapts the platform AlertDialog.Builder to the DialogBuilder interface. Each setter forwards to
 * one builder made at construction, and show() builds and displays the dialog, so all setup must
 * come before show().
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertDialogBuilder(private val ctx: Context) : DialogBuilder<AlertDialog> {

    /**
     * Made eagerly from the constructor context; ctx is already set when this initializer runs.
     */
    private val builder = AlertDialog.Builder(getContext())

    override fun getContext(): Context {
        return ctx
    }

    override fun addPositiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        // The platform listener also passes the button index; it is dropped, so callers get only
        // the dialog.
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun addNeutralButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun setTitle(value: CharSequence) {
        builder.setTitle(value)
    }

    fun setMessage(value: CharSequence) {
        builder.setMessage(value)

    }

    override fun addNegativeButton(buttonResId: Int, onClicked: (DialogInterface) -> Unit) {
        // Resource-id overload: the platform builder turns the id into text through its context.
        builder.setNegativeButton(buttonResId) { dialog, _ -> onClicked(dialog) }
    }

    override fun show() : AlertDialog {
        // Each call creates and displays a new AlertDialog from the builder's current settings.
        return builder.show()
    }

    override fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    override fun addPositiveButton(buttonResId: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonResId) { dialog, _ -> onClicked(dialog) }
    }

    override fun addNegativeButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }
}
