/*
 * Spells a Long in Indonesian words by recursion, splitting the number at each scale and looking
 * up units below twelve in the words array.
 */
package unnamed

class NumberWords {

    // --- terjemahan angka ke kata (Indonesia) ---
    private val words = arrayOf(
        " ", "Satu", "Dua", "Tiga", "Empat",
        "Lima", "Enam", "Tujuh", "Delapan", "Sembilan",
        "Sepuluh", "Sebelas"
    )

    /**
     * Expects zero or more. For 25 it returns toWords(2) + " Puluh " + toWords(5), which is "Dua
     * Puluh Lima". For 20 the result ends in extra spaces because index 0 is a space. From 10^15
     * up it returns null, and every recursive argument stays below that limit, so the !! calls
     * hold.
     */
    fun toWords(number: Long): String? {
        if (number < 12) return "" + words[number.toInt()]
        if (number < 20) return toWords(number - 10)!! + " Belas "
        if (number < 100) return toWords(number / 10)!! + " Puluh " + toWords(number % 10)!!
        if (number < 200) return "Seratus " + toWords(number - 100)!!
        if (number < 1000) return toWords(number / 100)!! + " Ratus " + toWords(number % 100)!!
        if (number < 2000) return "Seribu " + toWords(number - 1000)!!
        if (number < 1000000) return toWords(number / 1000)!! + " Ribu " + toWords(number % 1000)!!
        if (number < 1000000000) return toWords(number / 1000000)!! + " Juta " + toWords(number % 1000000)!!
        if (number < 1000000000000L) return toWords(number / 1000000000)!! + " Milyar " + toWords(number % 1000000000)!!
        if (number < 1000000000000000L) return toWords(number / 1000000000000L)!! + " Triliun " + toWords(number % 1000000000000L)!!
        // Tambahkan level lainnya jika perlu
        return null
    }
}
