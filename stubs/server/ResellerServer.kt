/*
 * Stand-in for the reseller's HTTP servers, the primary and the secondary base URL in one, on
 * 127.0.0.1. api1.php (primary) takes the form fields app, type and token, decodes the token like
 * the app's Cipher makes it (Base64 of UTF-8), splits it on "~" and answers by its command prefix
 * (ApiConstants.ApiPaths) from DataStore: login, OTP, account, config download, menu, news,
 * prices, bill pages and the history pages of what Center recorded. api2.php (secondary) creates
 * the reseller's XMPP account on the XMPP server by in-band registration. img/ serves one-colour
 * PNGs for the news pictures.
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.StanzaError
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.iqregister.AccountManager
import org.jxmpp.jid.parts.Localpart
import unnamed.ApiConstants.ApiPaths
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64
import javax.imageio.ImageIO

object ResellerServer {
    private var server: HttpServer? = null
    private var xmppHost = "127.0.0.1"
    private var xmppPort = 5222
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * Serves on 127.0.0.1:[port] (0: a free port) and returns the base URL, for both
     * ApiEndpoints.primaryBaseUrl and secondaryBaseUrl. XMPP accounts are created on
     * [xmppHost]:[xmppPort].
     */
    @Synchronized
    fun start(port: Int = 0, xmppHost: String = "127.0.0.1", xmppPort: Int = 5222): String {
        stop()
        this.xmppHost = xmppHost
        this.xmppPort = xmppPort
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (path.contains("/img/")) return send(ex, "image/png", png(path))
            val form = form(ex.requestBody.readBytes().toString(Charsets.UTF_8)) + form(ex.requestURI.rawQuery.orEmpty())
            val reply = when {
                path.endsWith("/api1.php") -> synchronized(DataStore) { primary(form, "http://${ex.requestHeaders.getFirst("Host")}/") }
                path.endsWith("/api2.php") -> register(form)
                else -> return send(ex, "text/plain", "not found".toByteArray(), 404)
            }
            if (reply is Refused) return send(ex, "text/plain; charset=utf-8", reply.text.toByteArray(), reply.status)
            send(ex, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
        } catch (e: Exception) {
            send(ex, "text/plain", e.toString().toByteArray(), 500)
        }
    }

    private fun send(ex: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun png(path: String): ByteArray {
        val image = BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0x1565C0 xor (path.hashCode() and 0x3F3F3F))
        g.fillRect(0, 0, 8, 4)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private val ok = mapOf("code" to "200", "message" to "OK")

    /** An answer that is an HTTP error: [status] with a plain-text [text]. */
    private class Refused(val status: Int, val text: String)

    /** f: the plain token split on "~": [prefix, code, phone, PIN, device, time, args...]. */
    private fun primary(form: Map<String, String>, base: String): Any {
        val d = DataStore.data
        val f = String(Base64.getDecoder().decode(form["token"].orEmpty()), Charsets.UTF_8).split("~")
        val arg = { i: Int -> f.getOrElse(i) { "" } }
        val r = DataStore.reseller(arg(1))?.takeIf { it.phone == arg(2) && it.pin == arg(3) && !it.blocked }
        return when (f[0]) {
            ApiPaths.LOGIN_PATH -> login(f)
            ApiPaths.VERIFIKASI_PATH ->
                if (r != null && r.jid.equals(arg(6), true)) mapOf("code" to "200", "message" to "ID ${r.jid} terverifikasi")
                else mapOf("code" to "201", "message" to "ID tidak ditemukan")
            ApiPaths.OTP_PATH, ApiPaths.KIRIMLAGI_PATH -> otp(arg(6), arg(7), arg(8))
            ApiPaths.VERIFIKASI_OTP_PATH -> {
                val otp = DataStore.otps[arg(6)]
                val right = otp != null && otp.code == arg(7) && otp.token == arg(8) &&
                    System.currentTimeMillis() - otp.time <= 5 * 60_000
                if (right) DataStore.otps.remove(arg(6))
                mapOf("status" to if (right) "200" else "201")
            }
            ApiPaths.CCO_PATH -> ok + mapOf("data_center" to d.centers, "data_config" to d.configs, "data_operator" to d.operators)
            ApiPaths.CONFIG_PATH -> ok + mapOf("data" to d.configs)
            ApiPaths.INFO_AKUN_PATH -> account(f)
            ApiPaths.INFO_TERKINI_PATH -> ok + mapOf("data_infoterkini" to d.news.map {
                it + ("url" to it["url"].orEmpty().let { u -> if (u.isEmpty() || u.startsWith("http")) u else base + u })
            })
            ApiPaths.NOTER_DAFTAR_PATH ->
                mapOf("data" to r?.numbers.orEmpty().mapIndexed { i, hp -> mapOf("id" to "${i + 1}", "hp" to hp) })
            ApiPaths.MENU_PATH -> mapOf("data" to if (r != null) d.menu else listOf())
            // "data": null when there is nothing to list (the app's "Data Kosong" state)
            ApiPaths.HARGA_PRODUK_PATH -> mapOf("data" to (if (r != null) prices(arg(6).trim()) else listOf()).ifEmpty { null })
            ApiPaths.CEK_ALL_PATH -> billPage(r, arg(6).uppercase(), arg(7))
            ApiPaths.TIKET_DEPOSIT_PATH -> page(
                if (r == null || !r.code.equals(arg(6), true)) listOf()
                else d.tickets.filter { it["kode_reseller"] == r.code }.map { it + ("status" to ticketStatus(it)) },
                arg(7), arg(8)
            )
            ApiPaths.LIST_DOWNLINE_PATH -> page(if (r == null) listOf() else downlines(r, arg(6)), arg(7), arg(8))
            ApiPaths.TRX_DOWNLINE_PATH -> history(r, d.transactions, "tgl_transaksi", f)
            ApiPaths.DEP_DL_PATH -> history(r, d.deposits, "datetime_transaksi", f)
            ApiPaths.MUTASI_DL_PATH -> history(r, d.mutations, "datetime_transaksi", f)
            ApiPaths.SET_PWD_PATH -> r?.let { it.appPassword = arg(6); ok } ?: mapOf("code" to "201", "message" to "Akses ditolak")
            ApiPaths.LOGOUT_PATH -> r?.let { it.imei = ""; ok } ?: mapOf("code" to "201", "message" to "Akses ditolak")
            else -> mapOf("code" to "201", "message" to "Perintah tidak dikenal")
        }
    }

    private fun login(f: List<String>): Map<String, String> {
        val r = DataStore.reseller(f.getOrElse(1) { "" })
        if (r == null || r.phone != f.getOrNull(2) || r.pin != f.getOrNull(3))
            return mapOf("code" to "201", "message" to "ID, nomor HP atau PIN salah.")
        if (r.blocked) return mapOf("code" to "201", "message" to "Akun ${r.code} terblokir. Hubungi CS.")
        r.imei = f.getOrElse(4) { "" }
        return mapOf("code" to "200", "action" to "login", "message" to "Selamat datang ${r.name}. Lanjutkan verifikasi akun kamu.")
    }

    /** Keeps the code the app chose and "sends" it by SMS (DataStore.outbox); a number no reseller has is refused (404). */
    private fun otp(phone: String, code: String, token: String): Any {
        if (phone.length < 10 || code.length != 6) return mapOf("status" to "201")
        if (DataStore.data.resellers.none { it.phone == phone }) return Refused(404, "Nomor $phone belum terdaftar")
        DataStore.otps[phone] = Otp(code, token, System.currentTimeMillis())
        DataStore.outbox += phone to "Kode OTP ${DataStore.data.server["namaserver"]}: $code"
        return mapOf("status" to "200")
    }

    /** Code "202" for a blocked account; the reseller's figures as the app shows them. */
    private fun account(f: List<String>): Map<String, Any> {
        val d = DataStore.data
        val r = DataStore.reseller(f.getOrElse(1) { "" })?.takeIf { it.phone == f.getOrNull(2) && it.pin == f.getOrNull(3) }
            ?: return mapOf("code" to "201", "data" to listOf<Any>())
        val trx = d.transactions.filter { it["kode_reseller"] == r.code }
        val count = { status: String, voucher: Boolean ->
            trx.count { it["status"] == status && (it["type_nya"] == "voucher") == voucher }.toString()
        }
        val row = mapOf(
            "kode_reseller" to r.code, "nama_reseller" to r.name, "alamat" to r.address, "deposit" to "${r.balance}",
            "saldo_minimal" to "${-r.minBalance}", "rebat" to "${r.rebate}", "hutang" to "${r.debt}", "point" to "${r.points}",
            "jml_downline" to "${d.resellers.count { it.upline.equals(r.code, true) }}",
            "jml_trxs" to count("1", false), "jml_trxt" to count("2", false), "jml_trxg" to count("0", false),
            "jml_trxsv" to count("1", true), "jml_trxtv" to count("2", true), "jml_trxgv" to count("0", true),
            "upline" to (DataStore.reseller(r.upline)?.name ?: "-"), "myupdate" to d.server["myupdate"].orEmpty(),
            "alamats" to d.server["alamats"].orEmpty(), "slogan" to d.server["slogan"].orEmpty(),
            "namaserver" to d.server["namaserver"].orEmpty(), "reg" to r.registered,
            "tentang" to d.server["tentang"].orEmpty(), "official" to d.server["official"].orEmpty()
        )
        return mapOf("code" to if (r.blocked) "202" else "200", "data" to listOf(row), "data_infoterkini" to listOf<Any>())
    }

    /** All products, or those of one operator ("TELKOMSEL" also gives "TELKOMSEL DATA"). */
    private fun prices(operator: String): List<Map<String, String>> = DataStore.data.products.filter {
        val opr = it["kode_opr"].orEmpty()
        operator.isEmpty() || operator == "Semua Operator" || opr.equals(operator, true) ||
            opr.substringBefore(' ').equals(operator.substringBefore(' '), true)
    }

    /**
     * The page the app shows after the center's SUKSES to a check (CEK<bill>: the bill, its total
     * as action) or to a payment or purchase (its receipt as data, action "0").
     */
    private fun billPage(r: Reseller?, code: String, target: String): Map<String, Any> {
        val d = DataStore.data
        val reply = { action: String, html: String, rows: List<Map<String, String>> ->
            mapOf("action" to action, "message" to html, "jml_hal" to "1", "jml_data" to "${rows.size}", "data" to rows)
        }
        if (r == null) return reply("0", "<p>Akses ditolak</p>", listOf())
        val product = DataStore.product(code.drop(3))?.takeIf { it["type_nya"] == "tagihan" }
        if (code.startsWith("CEK") && product != null) {
            val bill = d.bills.find { it.product.equals(product["kode_produk"], true) && it.target == target }
                ?: return reply("0", "<p>ID pelanggan $target tidak ditemukan</p>", listOf())
            val admin = product["harga_jual"]!!.toLong()
            val total = bill.amount + admin
            return reply(if (bill.paid) "0" else "$total", table(product["nama_produk"].orEmpty(), listOf(
                "ID Pelanggan" to target, "Nama" to bill.name, "Periode" to bill.period,
                "Tagihan" to DataStore.rupiah(bill.amount), "Admin" to DataStore.rupiah(admin),
                "Total" to DataStore.rupiah(total), "Status" to if (bill.paid) "LUNAS" else "BELUM LUNAS"
            )), listOf())
        }
        val row = d.transactions.find {
            it["kode_reseller"] == r.code && it["kode_produk"].equals(code, true) && it["hp_tujuan"] == target && it["status"] == "1"
        } ?: return reply("0", "<p>Transaksi $code $target tidak ditemukan</p>", listOf())
        return reply("0", table(row["title"].orEmpty(), listOf(
            "Tanggal" to row["tgl_transaksi"].orEmpty(), "Produk" to row["v1"].orEmpty().substringAfter('~'),
            "Tujuan" to target, "SN / Ref" to row["sn"].orEmpty(), "Total" to DataStore.rupiah(row["harga_beli"]!!.toLong())
        )), listOf(row))
    }

    private fun table(title: String, rows: List<Pair<String, String>>) =
        "<h4>$title</h4><table>" + rows.joinToString("") { "<tr><td>${it.first}</td><td>${it.second}</td></tr>" } + "</table>"

    /** A deposit ticket nobody confirmed expires after a day. */
    private fun ticketStatus(t: Map<String, String>): String {
        val day = LocalDate.parse(t["tanggal_pesan"].orEmpty().take(10))
        return if (t["status"] == "Pending" && day.plusDays(1) < DataStore.today()) "expired" else t["status"].orEmpty()
    }

    private fun downlines(r: Reseller, filter: String): List<Map<String, String>> {
        val d = DataStore.data
        val code = filter.substringBefore('|').trim()
        return d.resellers.filter {
            it.upline.equals(r.code, true) && (code.isEmpty() || code.equals("semua", true) || it.code.equals(code, true))
        }.map {
            mapOf(
                "kode_reseller" to it.code, "nama_reseller" to it.name, "deposit" to "${it.balance}", "rebat" to "${it.rebate}",
                "hutang" to "${it.debt}", "point" to "${it.points}", "jml_downline" to "${d.resellers.count { c -> c.upline == it.code }}"
            )
        }
    }

    /**
     * A page of [rows] of the reseller named in field 6: the requester himself, one of his
     * downlines, or "semua" (all of them); fields 7-12: page, size, first and last day, status
     * ("1", "0", "2" or "semua") and part of the target number.
     */
    private fun history(r: Reseller?, rows: List<Map<String, String>>, dateKey: String, f: List<String>): Map<String, Any> {
        if (r == null) return page(listOf(), "1", "10")
        val arg = { i: Int -> f.getOrElse(i) { "" }.trim() }
        val code = arg(6).substringBefore('|').trim()
        val downs = DataStore.data.resellers.filter { it.upline.equals(r.code, true) }.map { it.code }
        val owners = when {
            code.equals(r.code, true) -> listOf(r.code)
            code.equals("semua", true) -> downs
            else -> downs.filter { it.equals(code, true) }
        }
        val first = day(arg(9))
        val last = day(arg(10))
        return page(rows.filter {
            val on = day(it[dateKey].orEmpty().take(10))
            it["kode_reseller"] in owners && (first == null || on == null || on >= first) && (last == null || on == null || on <= last) &&
                (arg(11).isEmpty() || arg(11).equals("semua", true) || it["status"] == arg(11)) &&
                it["hp_tujuan"].orEmpty().contains(arg(12))
        }, arg(7), arg(8))
    }

    /** "2024-03-5" as the date pickers send it, or null. */
    private fun day(text: String): LocalDate? =
        text.split('-').mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }?.let { LocalDate.of(it[0], it[1], it[2]) }

    private fun page(rows: List<Map<String, String>>, page: String, size: String): Map<String, Any> {
        val n = size.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val from = ((page.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * n
        val data = rows.drop(from).take(n).mapIndexed { i, row -> row + ("no_urut" to "${from + i + 1}") }
        return mapOf("jml_hal" to "${maxOf(1, (rows.size + n - 1) / n)}", "jml_data" to "${rows.size}", "data" to data)
    }

    /**
     * The secondary server: creates the XMPP account <user>_<hp>@<server>.chat.example of the
     * reseller whose PIN is the key; "regnew" with its new password, "regada" with the one it has.
     */
    private fun register(form: Map<String, String>): Map<String, String> {
        val user = form["user"].orEmpty().lowercase()
        val phone = form["hp"].orEmpty()
        val failed = { why: String -> mapOf("action" to "regfiled", "message" to why) }
        val r = synchronized(DataStore) { DataStore.data.resellers.find { it.code.equals(user, true) && it.phone == phone } }
            ?: return failed("ID $user dengan nomor $phone tidak terdaftar.")
        val (pin, known) = synchronized(DataStore) { r.pin to r.xmppPassword }
        if (form["key"] != pin) return failed("Kode keamanan salah.")
        val local = "${user}_$phone"
        val domain = "${form["server"]}.chat.example"
        val password = known.ifEmpty { (1..10).map { "abcdefghjkmnpqrstuvwxyz23456789".random() }.joinToString("") }
        val created = try {
            createAccount(local, domain, password)
        } catch (e: Exception) {
            return failed("Akun XMPP gagal dibuat: $e")
        }
        if (!created && known.isEmpty()) return failed("Akun $local@$domain sudah ada.")
        synchronized(DataStore) {
            r.xmppPassword = password
            r.jid = "$local@$domain"
        }
        return mapOf("action" to if (known.isEmpty()) "regnew" else "regada", "message" to password)
    }

    /** In-band registration (XEP-0077); false when the account exists already. */
    private fun createAccount(local: String, domain: String, password: String): Boolean {
        val connection = XMPPTCPConnection(
            XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain)
                .setHostAddress(InetAddress.getByName(xmppHost))
                .setPort(xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
        )
        try {
            connection.connect()
            val accounts = AccountManager.getInstance(connection)
            accounts.sensitiveOperationOverInsecureConnection(true)
            accounts.createAccount(Localpart.from(local), password)
            return true
        } catch (e: XMPPException.XMPPErrorException) {
            if (e.stanzaError.condition == StanzaError.Condition.conflict) return false
            throw e
        } finally {
            connection.disconnect()
        }
    }
}
