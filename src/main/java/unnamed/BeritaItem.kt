/*
 * Holds one news entry's date, info, url and HTML content as plain strings for display.
 */
package unnamed

data class BeritaItem (val date: String,
                       val info: String,
                       val url: String,
                       val contentHtml: String
) {
    override fun toString(): String =
        "ListBerita(tanggal=$date, info=$info, url=$url, content_html=$contentHtml)"
}
