package unnamed

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The app's dialog names, joined to material-dialogs: LoadingDialog is a MaterialDialog (built
 * with MaterialDialog.Builder), DialogAction the button that was pressed.
 */
typealias LoadingDialog = MaterialDialog
typealias DialogAction = com.afollestad.materialdialogs.DialogAction
