/*
 * Gson model for one page of downline rows: entries holds the rows, and jmlHal and jmlData arrive
 * as strings that callers must parse before doing page arithmetic.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/* ===== Response models ===== */
class DownlineResponse {
    @SerializedName("data")  var entries:  MutableList<DownlineEntry> = mutableListOf()
    @SerializedName("jml_hal")  var jmlHal: String? = null
    @SerializedName("jml_data") var jmlData: String? = null

    class DownlineEntry {
        @SerializedName("no_urut")         var noUrut: String? = null
        @SerializedName("kode_reseller")   var kodeReseller: String? = null
        @SerializedName("nama_reseller")   var namaReseller: String? = null
        /**
         * Amounts stay as the raw JSON strings; no number parsing or formatting happens here.
         */
        @SerializedName("deposit")         var deposit: String? = null
        @SerializedName("rebat")           var rebat: String? = null
        @SerializedName("hutang")          var hutang: String? = null
        @SerializedName("point")           var point: String? = null
        @SerializedName("jml_downline")    var jmlDownline: String? = null
    }
}
