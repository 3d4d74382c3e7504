package unnamed

/**
 * Typenya is the only Int field; the rest are non-null strings.
 */
data class ListNotifikasi(var Id: String, var Pesan: String, var Tanggal: String, var Status: String, var Typenya: Int)
