/*
 * Gson model for one page of history: page and row counts plus the rows, with every field a
 * nullable string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Both names refer to the same class, so any change here also changes how deposit pages are
 * parsed.
 */
typealias DepositPageResponse = HistoryResponse

class HistoryResponse {
    @SerializedName("jml_hal")
    var pageCount: String? = null

    @SerializedName("jml_data")
    var dataCount: String? = null

    @SerializedName("data")
    var data: MutableList<HistoryItem> = mutableListOf()

    class HistoryItem {
        @SerializedName("no_urut")
        var urutNo: String? = null

        @SerializedName("kode_reseller")
        var resellerCode: String? = null

        @SerializedName("nama_reseller")
        var resellerName: String? = null

        @SerializedName("datetime_transaksi")
        var transactionDate: String? = null

        @SerializedName("harga_beli")
        var purchasePrice: String? = null

        @SerializedName("saldo_awal")
        var openingBalance: String? = null

        @SerializedName("saldo_akhir")
        var closingBalance: String? = null

        @SerializedName("ket")
        var note: String? = null
    }
}
