package unnamed

/**
 * One TABLE_PRODUK row, in the column order LocalStore reads it: kode_produk, nama_produk, harga,
 * operator, status, type_nya, kode_nya.
 */
class Product(
    val code: String,
    val name: String,
    val price: String,
    val operator: String,
    val status: String,
    val type: String,
    val kodeNya: String
)
