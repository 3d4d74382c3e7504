/*
 * Holds one deposit history row, with its price and both balances kept as text and never parsed.
 */
package unnamed

data class DepositItem (     val urutNo: String,
                             val code: String,
                             val name: String,
                             val date: String,
                             val price: String,
                             val openingBalance: String,
                             val closingBalance: String,
                             val note: String) {
    /**
     * The labels here differ from the property names, so anyone searching logs must use these
     * labels.
     */
    override fun toString(): String =
        "ListDep(nourut=$urutNo, kode=$code, nama=$name, tanggal=$date, harga=$price, saldoawal=$openingBalance, saldoakhir=$closingBalance, ket=$note)"
}
