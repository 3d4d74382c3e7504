/*
 * Holds one login session's jid, imei, pin, phone number and reseller code, each assigned in init
 * from its constructor argument.
 */
package unnamed

class UserSession(koders: String, nohp: String, pin: String, ximei: String, id_jid: String) {


    val jid: String?
    val imei: String?
    val pin: String?
    val phoneNumber: String?
    val resellerCode: String?

    init {
        this.jid = id_jid
        this.imei = ximei
        this.pin = pin
        this.phoneNumber = nohp
        this.resellerCode = koders
    }
}
