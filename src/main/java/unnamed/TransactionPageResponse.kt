package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped page of history. Keys missing from the JSON leave these defaults in place: null for
 * the strings, and an empty items list.
 */
class TransactionPageResponse {

    @SerializedName("action")
    var action: String? = null

    @SerializedName("message")
    var message: String? = null


    /**
     * The page and data counts arrive as text and must be parsed before any numeric use.
     */
    @SerializedName("jml_hal")
    var pageCount: String? = null
    //berisi angka jumlah halaman

    @SerializedName("jml_data")
    var dataCount: String? = null
    //berisi angka jumlah data

    @SerializedName("data")
    var items = mutableListOf<TransactionRecord>()

    /**
     * One entry of "data". The SerializedName key controls the mapping, so a property can be
     * renamed but a key string cannot.
     */
    class TransactionRecord {
        @SerializedName("no_urut")
        var sequenceNumber: String? = null
        //= berisi nomor urutan data

        @SerializedName("id")
        var transactionId: String? = null
        //= berisi ID transaksi

        @SerializedName("status")
        var status: String? = null
        //= berisi status transaksi

        @SerializedName("tgl_transaksi")
        var date: String? = null
        //= berisian tanggal pada saat transaksi terjadi

        @SerializedName("hp_member")
        var memberPhone: String? = null
        //= kontak hp anggota

        @SerializedName("operatorz")
        var operator: String? = null
        //= berisi nama operator

        @SerializedName("kode_produk")
        var productCode: String? = null
        //berisi kode produk

        @SerializedName("hp_tujuan")
        var targetPhone: String? = null
        //berisi nomor hp tujuan

        @SerializedName("harga_beli")
        var purchasePrice: String? = null
        //berisi harga beli produk

        @SerializedName("saldo_awal")
        var openingBalance: String? = null
        //berisi saldo akhir anggota sebelum transaksi

        @SerializedName("saldo_akhir")
        var closingBalance: String? = null
        //berisi saldo akhir anggota setelah transaksi
        @SerializedName("sn")
        var serialNumber: String? = null
        //berisi serial number produk

        @SerializedName("title")
        var title: String? = null

        // Like title, this is a nullable string that stays null when "footer" is absent.
        @SerializedName("footer")
        var footer: String? = null

        // v1 to v10 are kept as raw strings, and their meaning is not fixed by this class.
        @SerializedName("v1")
        var value1: String? = null

        @SerializedName("v2")
        var value2: String? = null

        @SerializedName("v3")
        var value3: String? = null

        @SerializedName("v4")
        var value4: String? = null

        @SerializedName("v5")
        var value5: String? = null

        @SerializedName("v6")
        var value6: String? = null

        @SerializedName("v7")
        var value7: String? = null

        @SerializedName("v8")
        var value8: String? = null

        @SerializedName("v9")
        var value9: String? = null

        @SerializedName("v10")
        var value10: String? = null

        // The fee is text like the price and balance fields, so it must be converted before any
        // arithmetic.
        @SerializedName("adm")
        var adminFee: String? = null
        //berisi jumlah biaya administrasi

        @SerializedName("tag")
        var tag: String? = null

        // "ttag" is a separate key from "tag".
        @SerializedName("ttag")
        var titleTag: String? = null

        // The key is spelled "reff".
        @SerializedName("reff")
        var reference: String? = null
    }
}
