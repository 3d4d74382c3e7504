package unnamed

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        // Closes the dialog without doing anything else
    }
}
