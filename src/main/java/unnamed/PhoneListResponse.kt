/*
 * Gson target for a "data" array of id and phone-number pairs, both nullable strings that stay
 * null when absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class PhoneListResponse {
    @SerializedName("data")
    var items: MutableList<PhoneItem> = mutableListOf()

    class PhoneItem {
        @SerializedName("id")
        var itemId: String? = null

        @SerializedName("hp")
        var phoneNumber: String? = null
    }
}
