/*
 * Holds the same fifteen product and group fields as ProductItem under the same names, but each
 * property has a nullable type; init assigns them one by one from the constructor arguments.
 */
package unnamed

/**
 * Properties are nullable, but each is assigned from a non-null argument, so none is null after
 * construction.
 */
class ProductItemNullable(productId: Int, nama: String, status: Int, type: Int,
                          kode_cek: String, kode_bayar: String,
                          icon: String, url: String,
                          order: Int, opr: String,
                          oprs: String, groupId: Int,
                          nm_kelompok: String, groupStatus: Int, groupOrder: Int) {

    /**
     * Property order differs from constructor order, but init assigns each one by name, so the
     * order has no effect.
     */
    val icon: String?
    val id: Int?
    val status: Int?
    val type: Int?
    val checkCode: String?
    val paymentCode: String?
    val groupName: String?
    val url: String?
    val order: Int?
    val operator: String?
    val operatorShort: String?
    val groupId: Int?
    val name: String?
    val groupStatus: Int?
    val groupOrder: Int?


    init {
        // Callers still need a null check or !! on every read because of the declared types.
        this.id = productId
        this.name = nama
        this.status = status
        this.type = type
        this.checkCode = kode_cek
        this.paymentCode = kode_bayar
        this.icon = icon
        this.url = url
        this.order =order
        this.operator = opr
        this.operatorShort = oprs
        this.groupId = groupId
        this.groupName = nm_kelompok
        this.groupStatus = groupStatus
        this.groupOrder = groupOrder
    }
}
