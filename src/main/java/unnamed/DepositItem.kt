package unnamed

data class DepositItem (     val nourut: String,
                             val kode: String,
                             val nama: String,
                             val tanggal: String,
                             val harga: String,
                             val saldoawal: String,
                             val saldoakhir: String,
                             val ket: String) {
    /**
     * This replaces the data-class default and labels the output "ListDep". All eight fields are
     * non-null strings.
     */
    override fun toString(): String =
        "ListDep(nourut=$nourut, kode=$kode, nama=$nama, tanggal=$tanggal, harga=$harga, saldoawal=$saldoawal, saldoakhir=$saldoakhir, ket=$ket)"
}
