package unnamed

data class BeritaItem (val tanggal: String,
                       val info: String,
                       val url: String,
                       val content_html: String
) {
    /**
     * This replaces the data-class default and prints the label "ListBerita".
     */
    override fun toString(): String =
        "ListBerita(tanggal=$tanggal, info=$info, url=$url, content_html=$content_html)"
}
