/*
 * Wraps the messaging service. It reads menus and the config entries keyed "17" from
 * ResellerDatabase, and it starts or stops RoosterConnectionService. To send a message, it
 * broadcasts to that service, but only while the service reports a connected state. The operator
 * field of a config is a semicolon-separated list.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService

class MessageServiceController {
    fun loadMenus(ctx: Context, mode: Int, idKelompok: Int): MutableList<ProductItemNullable> {
        return ResellerDatabase(ctx).getMenus(mode, idKelompok).toMutableList()
    }

    /**
     * Returns 1 when the last config with a non-empty operator holds more than one
     * semicolon-separated value, otherwise 0. For example, "a;b" gives 1. The message argument is
     * not read.
     */
    fun hasCsJid(ctx: Context, pesanNya: String): Int {
        var numberOfmessage = 0
        ResellerDatabase(ctx).getConfigs("17").forEach {
            if(it.operator!=""){
                if(it.operator.toString().split(";").size>1){//ada operator lain
                    numberOfmessage = 1
                }else{
                    numberOfmessage = 0
                }
            }
        }
        return numberOfmessage
    }

    fun sendMessage(ctx: Context, pesanNya: String): Int {
        var sendSuccessfully = 0
        var operatorNya = ""
        // Later entries overwrite earlier ones, so the last non-empty operator wins. For "a;b" the
        // recipient is "a".
        ResellerDatabase(ctx).getConfigs("17").forEach {
            if(it.operator!=""){
                if(it.operator.toString().split(";").size>1){//ada operator lain
                    operatorNya = it.operator.toString().split(";").get(0)
                }else{
                    operatorNya = it.operator!!.toString()
                }
            }
        }
        // Only when connected is the broadcast sent and the message stored as a notification with
        // the Jakarta time. Otherwise a toast is shown and 0 is returned.
        if (RoosterConnectionService.connectionState == ConnectionStatus.State.CONNECTED) {
            val intent = Intent(RoosterConnectionService.sendMessageAction)
            intent.putExtra(RoosterConnectionService.bodyExtra, pesanNya)
            intent.putExtra(RoosterConnectionService.toJidExtra, operatorNya)
            ctx.sendBroadcast(intent)
            val tanggal = AppUtils.getJakartaDateTime()
            ResellerDatabase(ctx).insertNotification(pesanNya,tanggal,0)
            sendSuccessfully = 1
        } else {
            ConnectionStatus.LoggedInState.LOGGED_IN
            Toast.makeText(ctx,"Client not connected to server ,Message not sent!",Toast.LENGTH_LONG).show()
        }
        return sendSuccessfully
    }

    fun stopService(ctx: Context) {
        ctx.stopService(Intent(ctx, RoosterConnectionService::class.java))
    }

    fun startService(ctx: Context) {
        ctx.startService(Intent(ctx, RoosterConnectionService::class.java))
    }
}
