/*
 * Gson model whose single list maps data_infoterkini entries, each holding an info string and a
 * url string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/* ===== Response ===== */
class InfoTerkiniResponse {
    @SerializedName("data_infoterkini")
    var infoTerkiniList: MutableList<InfoTerkiniEntry> = mutableListOf()

    class InfoTerkiniEntry {
        @SerializedName("info") var info: String? = null
        @SerializedName("url") var url: String? = null
    }
}
