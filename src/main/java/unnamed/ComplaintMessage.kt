/*
 * Holds one complaint record; init assigns each non-null constructor argument to a matching
 * read-only nullable property.
 */
package unnamed

class ComplaintMessage(Id: String, Pesan: String, Tanggal: String, Status: String, code: Int) {

    val id: String?
    val message: String?
    val date: String?
    val status: String?
    val code: Int?

    init {
        this.id = Id
        this.message = Pesan
        this.date = Tanggal
        this.status = Status
        this.code = code
    }
}
