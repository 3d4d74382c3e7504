package unnamed

/**
 * Properties are nullable, but each is assigned from a non-null argument, so none is null after
 * construction. id takes the Int icon_ (the menu row's id), icon the String icon argument.
 */
class ProductItemNullable(icon_: Int, nama: String, price: Int, nominal: Int,
                          kode_cek: String, kode_bayar: String,
                          icon: String, url: String,
                          priority: Int, opr: String,
                          oprs: String, discount: Int,
                          nm_kelompok: String, minAmount: Int, maxAmount: Int) {

    val icon: String?
    val id: Int?
    val price: Int?
    val nominal: Int?
    val checkCode: String?
    val paymentCode: String?
    val groupName: String?
    val url: String?
    val priority: Int?
    val operator: String?
    val operatorShort: String?
    val discount: Int?
    val name: String?
    val minAmount: Int?
    val maxAmount: Int?


    init {
        this.id = icon_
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
