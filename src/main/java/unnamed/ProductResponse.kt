/*
 * Gson model for a data list of product entries. Each entry holds its own fields plus four group
 * fields named *_kelompok, all as nullable strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/* ===== Response ===== */
class ProductResponse {
    @SerializedName("data") var products: MutableList<ProductEntry> = mutableListOf()

    class ProductEntry {
        @SerializedName("id")         var id: String? = null
        @SerializedName("nama")       var nama: String? = null
        @SerializedName("status")     var status: String? = null
        @SerializedName("type")       var type: String? = null
        @SerializedName("kode_cek")   var kodeCek: String? = null
        @SerializedName("kode_bayar") var kodeBayar: String? = null
        @SerializedName("icon")       var icon: String? = null
        @SerializedName("url")        var url: String? = null
        // urut and urutKelompok are strings, so sorting them as text puts "10" before "9"; parse
        // them to numbers when order matters.
        @SerializedName("urut")       var urut: String? = null
        @SerializedName("opr")        var opr: String? = null
        @SerializedName("oprs")        var oprs: String? = null

        // The group fields sit flat on each entry, so building groups means keying on idKelompok.
        @SerializedName("id_kelompok")      var idKelompok: String? = null
        @SerializedName("nm_kelompok")      var nmKelompok: String? = null
        @SerializedName("status_kelompok")  var statusKelompok: String? = null
        @SerializedName("urut_kelompok")    var urutKelompok: String? = null
    }
}
