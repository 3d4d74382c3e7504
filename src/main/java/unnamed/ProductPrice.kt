/*
 * A price-list entry held entirely as strings; toString prints its own short labels, not the
 * property names.
 */
package unnamed

data class ProductPrice(
    val denomination : String,
    val description : String?,
    val price : String,
    val operator : String?,
    val status : String
) {
    override fun toString(): String =
        "ListHarga(Denom=$denomination, Ket=$description, Harga=$price, Operator=$operator, Status=$status)"
}
