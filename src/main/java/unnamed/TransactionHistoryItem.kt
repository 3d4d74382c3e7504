package unnamed

/**
 * Unlike TransactionRecord, every field here is a non-null String. Nullable values need a default
 * before this can be constructed.
 */
data class TransactionHistoryItem(
    //* berisi nomor urutan data
    val sequenceNumber: String,
    //* berisi status transaksi
    val status: String,
    //* berisian tanggal pada saat transaksi terjadi
    val date: String,
    //* kontak hp anggota
    val memberPhone: String,
    //* berisi nama operator
    val operator: String,
    //* berisi kode produk
    val productCode: String,
    //* berisi nomor hp tujuan
    val targetPhone: String,
    //* berisi harga beli produk
    val price: String,
    //* berisi saldo akhir anggota sebelum transaksi
    val openingBalance: String,
    //* berisi saldo akhir anggota setelah transaksi
    val closingBalance: String,
    //* berisi serial number produk
    val serialNumber: String,
    //* berisi ID transaksi
    val transactionId: String,
    val value1: String,
    val value2: String,
    val value3: String,
    val value4: String,
    val value5: String,

    val value6: String,

    val value7: String,

    val value8: String,

    val value9: String,

    val value10: String,
    val tag: String,
    //* berisi jumlah biaya administrasi
    val adminFee: String,
    val titleTag: String,
    val title: String,
    val footer: String,
    val reference: String
) {
    /**
     * Labels use short keys rather than property names: price prints as harga, sequenceNumber as
     * nourut, reference as reff. Renaming a property does not change these labels.
     */
    override fun toString(): String =
        "ListHistoryTransaksi(nourut=$sequenceNumber, status=$status, tanggal=$date, hp=$memberPhone" +
            ", operator=$operator, kode=$productCode, hptujuan=$targetPhone, harga=$price" +
            ", saldoawal=$openingBalance, saldoakhir=$closingBalance, sn=$serialNumber, id=$transactionId" +
            ", v1=$value1, v2=$value2, v3=$value3, v4=$value4, v5=$value5, v6=$value6, v7=$value7" +
            ", v8=$value8, v9=$value9, v10=$value10, tag=$tag, adm=$adminFee, ttag=$titleTag" +
            ", title=$title, footer=$footer, reff=$reference)"
}

typealias ListHistoryTransaksi = TransactionHistoryItem
