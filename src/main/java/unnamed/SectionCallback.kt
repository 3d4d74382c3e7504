package unnamed

interface SectionCallback {
    /**
     * Implementers must handle onMenuClicked; onSectionSelected has an empty default.
     */
    fun onMenuClicked(item: ProductItem)

    // Default: tidak melakukan apa-apa
    fun onSectionSelected(section: Section) {
    }
}
