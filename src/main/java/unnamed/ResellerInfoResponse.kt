/*
 * Gson maps a reseller-info JSON response onto these mutable classes through the @SerializedName
 * keys: a response code, a list of Reseller records under "data" and a list of LatestInfo entries
 * under "data_infoterkini". Every value, counts and amounts included, is a nullable string, so
 * callers must null-check and parse them. The lists start empty, so a missing key leaves an empty
 * list rather than null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A second name for the same class; both spellings refer to one type.
 */
typealias ResellerResponse = ResellerInfoResponse

class ResellerInfoResponse {

    @SerializedName("code")
    var responseCode: String? = null

    @SerializedName("data")
    var resellers: List<Reseller> = ArrayList()

    @SerializedName("data_infoterkini")
    var latestInfos: List<LatestInfo> = ArrayList()

    class Reseller {
        @SerializedName("kode_reseller")
        var resellerCode: String? = null

        @SerializedName("nama_reseller")
        var resellerName: String? = null

        @SerializedName("alamat")
        var address: String? = null

        @SerializedName("deposit")
        var deposit: String? = null

        @SerializedName("saldo_minimal")
        var minimumBalance: String? = null

        @SerializedName("rebat")
        var rebate: String? = null

        @SerializedName("hutang")
        var debt: String? = null

        @SerializedName("point")
        var points: String? = null

        @SerializedName("jml_downline")
        var downlineCount: String? = null

        @SerializedName("jml_trxs")
        var successTransactionCount: String? = null

        @SerializedName("jml_trxt")
        var pendingTransactionCount: String? = null

        @SerializedName("jml_trxg")
        var failedTransactionCount: String? = null

        // Counterparts of the three counts above, with keys ending in an extra "v".
        @SerializedName("jml_trxsv")
        var successVoucherCount: String? = null

        @SerializedName("jml_trxtv")
        var pendingVoucherCount: String? = null

        @SerializedName("jml_trxgv")
        var failedVoucherCount: String? = null

        @SerializedName("upline")
        var uplineName: String? = null

        @SerializedName("myupdate")
        var lastUpdate: String? = null

        // Keyed "alamats", which is distinct from the "alamat" key mapped to address above.
        @SerializedName("alamats")
        var serverAddress: String? = null

        @SerializedName("slogan")
        var slogan: String? = null

        @SerializedName("namaserver")
        var serverName: String? = null

        @SerializedName("reg")
        var registration: String? = null

        @SerializedName("tentang")
        var about: String? = null

        @SerializedName("official")
        var officialContact: String? = null
    }

    /**
     * One entry of the data_infoterkini list; contentHtml holds markup as plain text.
     */
    class LatestInfo {

        @SerializedName("info")
        var info: String? = null

        @SerializedName("tanggal")
        var date: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("content_html")
        var contentHtml: String? = null
    }
}
