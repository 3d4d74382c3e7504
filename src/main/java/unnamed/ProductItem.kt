package unnamed

/**
 * Indonesian argument names map to English properties, for example kode_cek to checkCode and
 * nm_kelompok to groupName. Values are stored unchanged.
 */
class ProductItem(productId: Int,
                  nama: String, price: Int, nominal: Int,
                  kode_cek: String, kode_bayar: String,
                  icon: String, url: String,
                  priority: Int, opr: String,
                  oprs: String, discount: Int,
                  nm_kelompok: String, minAmount: Int, maxAmount: Int) {

    val id: Int
    val name: String
    val price: Int
    val nominal: Int
    val checkCode: String?
    val paymentCode: String?
    val icon: String
    val url: String
    val priority: Int
    val operator: String?
    val operatorShort: String?
    val discount: Int
    val groupName: String?
    val minAmount: Int
    val maxAmount: Int


    init {
        this.id=productId
        this.name = nama
        this.price = price
        this.nominal = nominal
        this.checkCode = kode_cek
        this.paymentCode = kode_bayar
        this.icon = icon
        this.url = url
        this.priority =priority
        this.operator = opr
        this.operatorShort = oprs
        this.discount = discount
        this.groupName = nm_kelompok
        this.minAmount = minAmount
        this.maxAmount = maxAmount
    }
}
