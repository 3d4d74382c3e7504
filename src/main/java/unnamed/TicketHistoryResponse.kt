/*
 * Gson model for one page of ticket history, with the same data, jml_hal and jml_data layout as
 * DownlineResponse and six string fields per entry.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/* ===== Response models ===== */
class TicketHistoryResponse {
    @SerializedName("data")  var entries:  MutableList<TicketHistoryEntry> = mutableListOf()
    @SerializedName("jml_hal")  var jmlHal: String? = null
    @SerializedName("jml_data") var jmlData: String? = null

    class TicketHistoryEntry {
        @SerializedName("no_urut")              var noUrut: String? = null
        /**
         * Both dates stay raw strings; no date format is parsed or checked here.
         */
        @SerializedName("tanggal_pesan")        var tanggalPesan: String? = null
        @SerializedName("tanggal_konfirmasi")   var tanggalKonfirmasi: String? = null
        @SerializedName("msisdn")               var msisdn: String? = null
        @SerializedName("tiket")                var tiket: String? = null
        @SerializedName("status")               var status: String? = null
    }
}
