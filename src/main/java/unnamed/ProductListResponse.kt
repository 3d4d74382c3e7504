/*
 * Gson model for a product list response, where each entry carries an id, code, name, selling
 * price, status, operator code, type_nya and kode_nya, all as nullable strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ProductListResponse {
    @SerializedName("data")
    var items: MutableList<Item> = mutableListOf()

    class Item {
        @SerializedName("id")
        var itemId: String? = null

        @SerializedName("kode_produk")
        var productCode: String? = null

        @SerializedName("nama_produk")
        var productName: String? = null

        // The price is text, not a number, so callers must parse it before any calculation.
        @SerializedName("harga_jual")
        var sellPrice: String? = null

        @SerializedName("status_produk")
        var status: String? = null

        @SerializedName("kode_opr")
        var operatorCode: String? = null

        @SerializedName("type_nya")
        var type: String? = null

        @SerializedName("kode_nya")
        var code: String? = null
    }
}
