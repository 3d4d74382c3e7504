/*
 * Holds one reseller's profile, balances and transaction counters, all as strings; init assigns
 * the constructor arguments to read-only nullable properties, renaming the snake_case parameters.
 */
package unnamed

class ResellerInfo(kode_reseller: String, nohp: String, pin: String, ximei: String, nama_reseller: String,
                   alamat: String, deposit: String, rebat: String, hutang: String, point: String, jml_downline: String,
                   jml_trxs: String, jml_trxt: String, jml_trxg: String, upline: String,
                   myupdate: String, alamats: String, slogan: String, namaserver: String,
                   jml_trxsv: String, jml_trxtv: String, jml_trxgv: String) {


    /**
     * Amounts and counts stay as the strings passed in; nothing is parsed here, so callers must
     * convert them before doing arithmetic.
     */
    val resellerCode: String?
    val resellerName: String?
    val address: String?

    val deposit: String?
    val rebate: String?
    val debt: String?
    val points: String?
    val downlineCount: String?
    val trxSuccessCount: String?
    val trxPendingCount: String?
    val trxFailedCount: String?
    val trxSuccessServer: String?
    val trxPendingServer: String?
    val trxFailedServer: String?
    val upline: String?
    val lastUpdate: String?
    val shopAddress: String?
    val slogan: String?
    val serverName: String?
    init {
        this.resellerCode = kode_reseller
        this.resellerName = nama_reseller
        this.address = alamat
        this.deposit = deposit
        this.rebate = rebat
        this.debt = hutang
        this.points = point
        this.downlineCount = jml_downline
        // The jml_trxs, jml_trxt and jml_trxg arguments fill the success, pending and failed
        // counts; the jml_trxsv, jml_trxtv and jml_trxgv arguments fill the matching server
        // counts.
        this.trxSuccessCount = jml_trxs
        this.trxPendingCount = jml_trxt
        this.trxFailedCount = jml_trxg
        this.trxSuccessServer = jml_trxsv
        this.trxPendingServer = jml_trxtv
        this.trxFailedServer = jml_trxgv
        this.upline = upline
        // myupdate goes to lastUpdate, and alamats goes to shopAddress, which is kept separate
        // from address.
        this.lastUpdate = myupdate
        this.shopAddress = alamats
        this.slogan = slogan
        this.serverName = namaserver
    }
}
