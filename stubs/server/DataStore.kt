/*
 * Stand-in for the data kept by the reseller's servers (the HTTP server and the XMPP "center"):
 * resellers with number, PIN, device, balance and XMPP account; the server configs (message
 * templates, center JIDs), operators, menu, products and prices, bills, news; and what the center
 * records (transactions, deposits, balance mutations, deposit tickets), OTP codes and the SMS the
 * server sends. Seeded from reseller-data.json beside this file; ResellerServer and Center share it.
 */
package stubs.server

import com.google.gson.Gson
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class Reseller(
    var code: String = "", var name: String = "", var address: String = "", var phone: String = "",
    var pin: String = "", var imei: String = "", var balance: Long = 0, var minBalance: Long = 0,
    var rebate: Long = 0, var debt: Long = 0, var points: Long = 0, var upline: String = "",
    var jid: String = "", var xmppPassword: String = "", var blocked: Boolean = false,
    var numbers: MutableList<String> = mutableListOf(), var registered: String = "",
    var appPassword: String = "", var markup: Long = 0
)

class Account(var jid: String = "", var password: String = "")

class Bill(
    var product: String = "", var target: String = "", var name: String = "", var period: String = "",
    var amount: Long = 0, var paid: Boolean = false
)

class Otp(val code: String, val token: String, val time: Long)

/** Lists of records are kept in the field names of the app's JSON, so they go out as they are. */
class Data(
    var server: MutableMap<String, String> = mutableMapOf(),
    var center: Account = Account(),
    var cs: Account = Account(),
    var resellers: MutableList<Reseller> = mutableListOf(),
    var centers: MutableList<Map<String, String>> = mutableListOf(),
    var configs: MutableList<Map<String, String>> = mutableListOf(),
    var operators: MutableList<Map<String, String>> = mutableListOf(),
    var products: MutableList<Map<String, String>> = mutableListOf(),
    var bills: MutableList<Bill> = mutableListOf(),
    var menu: MutableList<Map<String, String>> = mutableListOf(),
    var news: MutableList<Map<String, String>> = mutableListOf(),
    var transactions: MutableList<MutableMap<String, String>> = mutableListOf(),
    var deposits: MutableList<MutableMap<String, String>> = mutableListOf(),
    var mutations: MutableList<MutableMap<String, String>> = mutableListOf(),
    var tickets: MutableList<MutableMap<String, String>> = mutableListOf()
)

/** Callers hold the lock of this object while they read or change the data. */
object DataStore {
    lateinit var data: Data
        private set
    /** The SMS the server sent (OTP codes, a new downline's PIN): phone number to text. */
    val outbox = mutableListOf<Pair<String, String>>()
    val otps = mutableMapOf<String, Otp>()
    private var lastId = 0L
    private val jakarta = ZoneId.of("Asia/Jakarta")
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    init { reset() }

    /** Back to the seed data. */
    @Synchronized
    fun reset() {
        val seed = DataStore::class.java.getResourceAsStream("/stubs/server/reseller-data.json")!!
        data = seed.reader(Charsets.UTF_8).use { Gson().fromJson(it, Data::class.java) }
        outbox.clear()
        otps.clear()
    }

    fun reseller(code: String): Reseller? = data.resellers.find { it.code.equals(code.trim(), true) }

    fun product(code: String): Map<String, String>? = data.products.find { it["kode_produk"].equals(code, true) }

    fun config(id: String): String = data.configs.find { it["id"] == id }?.get("format") ?: ""

    fun now(): String = ZonedDateTime.now(jakarta).format(stamp)

    fun today(): LocalDate = LocalDate.now(jakarta)

    /** Ids of records: the time in ms, kept rising. */
    fun nextId(): String {
        lastId = maxOf(lastId + 1, System.currentTimeMillis())
        return lastId.toString()
    }

    fun rupiah(n: Long): String = String.format(Locale.GERMANY, "%,d", n)

    /** A balance change of [r]: one mutation row, and a deposit row when it is a credit. */
    fun ledger(r: Reseller, amount: Long, note: String, deposit: Boolean = false) {
        val row = mutableMapOf(
            "kode_reseller" to r.code, "nama_reseller" to r.name, "datetime_transaksi" to now(),
            "harga_beli" to Math.abs(amount).toString(), "saldo_awal" to r.balance.toString(),
            "saldo_akhir" to (r.balance + amount).toString(), "ket" to note
        )
        r.balance += amount
        data.mutations.add(0, row)
        if (deposit) data.deposits.add(0, row.toMutableMap())
    }
}
