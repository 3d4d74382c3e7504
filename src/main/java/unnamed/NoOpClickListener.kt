/*
 * Provides one shared dialog click listener whose empty callback ignores every click.
 */
package unnamed

import android.content.DialogInterface

val NoOpClickListener = DialogInterface.OnClickListener { di, i -> }
