/*
 * Builds a message dialog but does not show it. The extension makes an AlertDialogBuilder, applies
 * title and message, then runs the caller's configure block; the plain function forwards to it.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.createDialog(
    message: CharSequence,
    title: CharSequence? = null,
    configure: (DialogBuilder<out DialogInterface>.() -> Unit)? = null
): DialogBuilder<AlertDialog> =
    AlertDialogBuilder(this).apply {
        // A null title leaves the dialog untitled.
        title?.let {
            setTitle(it)
        }
        setMessage(message)
        // Runs last, so the block can replace the title set above and add buttons.
        configure?.invoke(this)
    }

/**
 * The same dialog for callers that pass the context as the first argument.
 */
@JvmName("createDialogFor")
fun createDialog(
    ctx: Context,
    message: CharSequence,
    title: CharSequence? = null,
    builder: (DialogBuilder<out DialogInterface>.() -> Unit)? = null
): DialogBuilder<AlertDialog> = ctx.createDialog(message, title, builder)
