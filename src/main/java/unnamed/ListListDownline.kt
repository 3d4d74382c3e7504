package unnamed

// Model untuk item downline
data class ListListDownline(
    var no_urut: String,
    var kode_reseller: String,
    var nama_reseller: String,
    var deposit: String,
    var rebat: String,
    var hutang: String,
    var point: String,
    var jml_downline: String
)
