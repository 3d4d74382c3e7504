package unnamed

/**
 * All fields, including the dates, are non-null strings.
 */
data class ListTiket(
    var nourut: String,
    var tgl_pesan: String,
    var tgl_konfrim: String,
    var msisdn: String,
    var tiket: String,
    var status: String
)
