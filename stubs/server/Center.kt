/*
 * Stand-in for the reseller server's XMPP "center" and its customer service (CS): logs in to the
 * XMPP server (prosody on 127.0.0.1) with the two accounts of the data set and answers every chat
 * message. The center reads the message by the templates the server hands out (configs 2, 3, 5
 * and the menu's check/pay templates), checks sender, PIN, product and balance, does it (purchase,
 * bill check or payment, deposit ticket, balance transfer, new downline), records it in DataStore
 * (so the HTTP history pages show it) and replies "SUKSES ..." or "GAGAL ...". CS acknowledges.
 */
package stubs.server

import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate
import java.net.InetAddress

object Center {
    private val connections = mutableListOf<XMPPTCPConnection>()

    /** Logs in as the center and as CS on the XMPP server at [host]:[port]; answers until stop(). */
    @Synchronized
    fun start(host: String = "127.0.0.1", port: Int = 5222) {
        stop()
        val (center, cs) = synchronized(DataStore) { DataStore.data.center to DataStore.data.cs }
        connections += login(center, host, port) { from, body -> answer(from, body) }
        connections += login(cs, host, port) { _, _ ->
            "Terima kasih, pesan kamu sudah kami terima. CS kami segera membalas."
        }
    }

    @Synchronized
    fun stop() {
        connections.forEach { it.disconnect() }
        connections.clear()
    }

    private fun login(account: Account, host: String, port: Int, reply: (String, String) -> String): XMPPTCPConnection {
        val jid = JidCreate.entityBareFrom(account.jid)
        val connection = XMPPTCPConnection(
            XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(jid.localpart, account.password)
                .setXmppDomain(jid.asDomainBareJid())
                .setHostAddress(InetAddress.getByName(host))
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
        )
        ChatManager.getInstanceFor(connection).addIncomingListener { from, message, chat ->
            message.body?.let { chat.send(reply(from.toString(), it)) }
        }
        connection.connect().login()
        return connection
    }

    /** The center's answer to the message [body] from the JID [from], after doing what it asks. */
    fun answer(from: String, body: String): String {
        synchronized(DataStore) { return answerLocked(from, body) }
    }

    private fun answerLocked(from: String, body: String): String {
        val bare = from.substringBefore('/')
        val r = DataStore.data.resellers.find { it.jid.equals(bare, true) }
            ?: return "GAGAL. Akun $bare tidak terdaftar."
        if (r.blocked) return "GAGAL. Akun ${r.code} terblokir."
        val (role, f) = parse(body.trim()) ?: return "GAGAL. Format pesan tidak dikenal: $body"
        if (f["pin"] != r.pin) return "GAGAL. PIN SALAH."
        return when (role) {
            "2" -> topup(r, f)
            "3" -> transfer(r, f)
            "5" -> register(r, f)
            else -> buy(r, body.trim().substringBefore('.').uppercase(), f)
        }
    }

    private val placeholder = Regex("""([.#* ]?)\[(\w+)]""")
    /** Left out with their separator when empty (see uiKonfirmasi, uiTurbo4). */
    private val optional = setOf("n", "nopelanggan")
    /** The only fields that may hold a dot. */
    private val free = setOf("namaresellerbaru", "alamat")

    /** The role ("2", "3", "5" or "menu") and fields of the first template [body] fits. */
    private fun parse(body: String): Pair<String, Map<String, String>>? {
        val templates = listOf("2", "3", "5").map { it to DataStore.config(it) } +
            DataStore.data.menu.flatMap { m -> listOf("kode_cek", "kode_bayar", "opr").map { "menu" to (m[it] ?: "") } }
        return templates.filter { it.second.contains("[pin]") }
            .sortedWith(compareBy({ -placeholder.replace(it.second, "").length }, { -placeholder.findAll(it.second).count() }))
            .firstNotNullOfOrNull { (role, t) -> match(t, body)?.let { role to it } }
    }

    private fun match(template: String, body: String): Map<String, String>? {
        val names = mutableListOf<String>()
        val pattern = StringBuilder("^")
        var at = 0
        for (m in placeholder.findAll(template)) {
            pattern.append(Regex.escape(template.substring(at, m.range.first)))
            val (sep, name) = m.destructured
            val field = if (name in free) "(.*?)" else "([^.]*)"
            names += name
            pattern.append(if (name in optional) "(?:${Regex.escape(sep)}$field)?" else Regex.escape(sep) + field)
            at = m.range.last + 1
        }
        pattern.append(Regex.escape(template.substring(at))).append('$')
        val found = Regex(pattern.toString(), RegexOption.IGNORE_CASE).find(body) ?: return null
        return names.withIndex().associate { (i, name) -> name to found.groupValues[i + 1].trim() }
    }

    private fun amount(text: String?): Long = text.orEmpty().filter { it.isDigit() }.toLongOrNull() ?: 0

    private fun rp(n: Long) = "Rp " + DataStore.rupiah(n)

    private fun topup(r: Reseller, f: Map<String, String>): String {
        val nominal = amount(f["nominal"])
        if (nominal < 50000) return "GAGAL. Minimal deposit Rp 50.000."
        val ticket = nominal + (100..999).random()
        DataStore.data.tickets.add(0, mutableMapOf(
            "kode_reseller" to r.code, "id" to DataStore.nextId(), "tanggal_pesan" to DataStore.now(),
            "tanggal_konfirmasi" to "-", "msisdn" to r.phone, "tiket" to ticket.toString(), "status" to "Pending"
        ))
        return "SUKSES. Tiket deposit ${rp(ticket)} dibuat. Transfer tepat ${rp(ticket)} ke " +
            "${DataStore.data.server["bank"]} dalam 1x24 jam."
    }

    /** Payment "H" puts the amount on the downline's debt; "" (cash) and "B" do not. */
    private fun transfer(r: Reseller, f: Map<String, String>): String {
        val to = DataStore.reseller(f["kodereseller"].orEmpty())
            ?: return "GAGAL. ID ${f["kodereseller"]} tidak dikenal."
        if (!to.upline.equals(r.code, true)) return "GAGAL. ID ${to.code} bukan downline kamu."
        val nominal = amount(f["nominal"])
        if (nominal <= 0) return "GAGAL. Nominal transfer salah."
        if (r.balance - nominal < r.minBalance) return "GAGAL. Saldo tidak cukup. Saldo kamu ${rp(r.balance)}."
        DataStore.ledger(r, -nominal, "Transfer saldo ke ${to.code}")
        DataStore.ledger(to, nominal, "Transfer saldo dari ${r.code}", deposit = true)
        if (f["payment"].equals("H", true)) to.debt += nominal
        return "SUKSES. Transfer saldo ${rp(nominal)} ke ${to.code} (${to.name}) berhasil. Saldo kamu ${rp(r.balance)}."
    }

    private fun register(r: Reseller, f: Map<String, String>): String {
        val data = DataStore.data
        val name = f["namaresellerbaru"].orEmpty()
        val phone = f["hpresellerbaru"].orEmpty()
        if (name.isEmpty() || phone.length < 10 || !phone.all { it.isDigit() }) return "GAGAL. Data mitra tidak lengkap."
        if (data.resellers.any { it.phone == phone }) return "GAGAL. Nomor $phone sudah terdaftar."
        val next = 1 + (data.resellers.mapNotNull { it.code.drop(2).toIntOrNull() }.maxOrNull() ?: 0)
        val code = f["koderesellerbaru"].orEmpty().uppercase().ifEmpty { "DS%04d".format(next) }
        if (DataStore.reseller(code) != null) return "GAGAL. ID $code sudah dipakai."
        val pin = (1000..9999).random().toString()
        data.resellers += Reseller(
            code = code, name = name, address = f["alamat"].orEmpty(), phone = phone, pin = pin, upline = r.code,
            jid = "${code.lowercase()}_$phone@${data.server["xmppDomain"]}", numbers = mutableListOf(phone),
            registered = DataStore.now(), markup = amount(f["selisih"])
        )
        DataStore.outbox += phone to "Selamat bergabung di ${data.server["namaserver"]}. ID: $code PIN: $pin"
        return "SUKSES. Mitra $code ($name) berhasil didaftarkan. PIN dikirim ke $phone."
    }

    /** A purchase of product [code], or a bill check (CEK<bill>) or payment (BYR<bill>). */
    private fun buy(r: Reseller, code: String, f: Map<String, String>): String {
        val target = f["tujuan"].orEmpty()
        val billProduct = DataStore.product(code.drop(3))?.takeIf { it["type_nya"] == "tagihan" }
        if (billProduct != null && (code.startsWith("CEK") || code.startsWith("BYR"))) {
            val bill = DataStore.data.bills.find { it.product.equals(billProduct["kode_produk"], true) && it.target == target }
                ?: return "GAGAL. ID pelanggan $target tidak ditemukan."
            if (bill.paid) return "GAGAL. Tagihan $target periode ${bill.period} sudah lunas."
            val admin = billProduct["harga_jual"]!!.toLong()
            val total = bill.amount + admin
            val what = "${billProduct["nama_produk"]} $target a.n. ${bill.name} periode ${bill.period}"
            if (code.startsWith("CEK")) return "SUKSES. Tagihan $what ${rp(bill.amount)}, admin ${rp(admin)}, total ${rp(total)}."
            if (r.balance - total < r.minBalance) return "GAGAL. Saldo tidak cukup. Saldo kamu ${rp(r.balance)}."
            bill.paid = true
            val row = record(r, code, billProduct, target, total, "1", "REF" + DataStore.nextId().takeLast(10), bill)
            return "SUKSES. Pembayaran $what ${rp(total)} berhasil. Ref: ${row["sn"]}. Saldo ${rp(r.balance)}."
        }
        val p = DataStore.product(code)?.takeIf { it["type_nya"] != "tagihan" } ?: return "GAGAL. Kode produk $code tidak dikenal."
        val price = p["harga_jual"]!!.toLong()
        if (target.isEmpty()) return "GAGAL. Nomor tujuan kosong."
        if (p["status_produk"] != "1") {
            record(r, code, p, target, price, "0", "", null)
            return "GAGAL. ${p["nama_produk"]} ke $target sedang gangguan."
        }
        if (r.balance - price < r.minBalance) {
            record(r, code, p, target, price, "0", "", null)
            return "GAGAL. Saldo tidak cukup untuk ${p["nama_produk"]} ${rp(price)}. Saldo kamu ${rp(r.balance)}."
        }
        val row = record(r, code, p, target, price, "1", (1..16).map { (0..9).random() }.joinToString(""), null)
        return "SUKSES. ${p["nama_produk"]} ke $target berhasil. SN: ${row["sn"]}. Harga ${rp(price)}. Saldo ${rp(r.balance)}."
    }

    /** One transaction row, in the fields of the transaction pages; status "1" debits [price]. */
    private fun record(r: Reseller, code: String, p: Map<String, String>, target: String, price: Long,
                       status: String, sn: String, bill: Bill?): Map<String, String> {
        val before = r.balance
        if (status == "1") DataStore.ledger(r, -price, "$code ke $target")
        val admin = if (bill != null) price - bill.amount else 0
        val row = mutableMapOf(
            "kode_reseller" to r.code, "id" to DataStore.nextId(), "status" to status, "tgl_transaksi" to DataStore.now(),
            "hp_member" to r.phone, "operatorz" to p["kode_opr"].orEmpty(), "kode_produk" to code, "hp_tujuan" to target,
            "harga_beli" to price.toString(), "saldo_awal" to before.toString(), "saldo_akhir" to r.balance.toString(),
            "sn" to sn, "type_nya" to p["type_nya"].orEmpty(),
            "title" to (if (bill != null) "STRUK PEMBAYARAN" else "STRUK PEMBELIAN"), "footer" to "Terima kasih",
            "v1" to "PRODUK~${p["nama_produk"]}", "v2" to "TUJUAN~$target",
            "v3" to (if (bill != null) "NAMA~${bill.name}" else "SN~$sn"), "v4" to (bill?.let { "PERIODE~${it.period}" } ?: "-"),
            "adm" to "ADMIN~$admin", "tag" to "HARGA~${price - admin}", "ttag" to "TOTAL~$price"
        )
        for (i in 5..10) row["v$i"] = "-"
        row["reff"] = row["id"]!!
        DataStore.data.transactions.add(0, row)
        return row
    }
}
