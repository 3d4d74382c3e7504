/*
 * Gson model for a reply that carries code, action and message strings plus three lists of center,
 * config and operator entries. Each entry is made of nullable strings mapped from JSON keys
 * through SerializedName.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/* ===== Response ===== */
class ConfigResponse {
    @SerializedName("code")    var code: String? = null
    @SerializedName("action")  var action: String? = null
    @SerializedName("message") var message: String? = null

    /**
     * The empty-list defaults survive when a key is absent, because the class has a no-argument
     * constructor. An explicit JSON null still lands in these non-null typed fields through Gson's
     * reflection.
     */
    @SerializedName("data_center") var centers: MutableList<CenterEntry> = mutableListOf()
    @SerializedName("data_config") var configs: MutableList<ConfigEntry> = mutableListOf()
    @SerializedName("data_operator") var operators: MutableList<OperatorEntry> = mutableListOf()

    class CenterEntry {
        @SerializedName("id")     var id: String? = null
        @SerializedName("nomor")  var nomor: String? = null
        @SerializedName("opr")    var opr: String? = null
        @SerializedName("status") var status: String? = null
    }

    class ConfigEntry {
        @SerializedName("id")     var id: String? = null
        @SerializedName("nama")   var nama: String? = null
        @SerializedName("format") var format: String? = null
    }

    class OperatorEntry {
        @SerializedName("id")   var id: String? = null
        @SerializedName("nama") var nama: String? = null
        @SerializedName("hlr")  var hlr: String? = null
    }
}
