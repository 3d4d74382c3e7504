/*
 * Gson target for a response whose "data" array holds id and format pairs; any key that is absent
 * leaves its field null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class FormatListResponse {
    @SerializedName("data")
    var items: MutableList<FormatItem> = mutableListOf()

    class FormatItem {
        @SerializedName("id")
        var itemId: String? = null

        @SerializedName("format")
        var format: String? = null
    }
}
