/*
 * Turns named sections into one flat list for the grid: show() clears that list and refills it in
 * the order the sections were added, putting each Section object before its items only when the
 * section is visible, and then notifies the adapter. The list, the layout manager and the adapter
 * are created once here and attached to recyclerView, if it is not null.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * The menu grid of a screen: owns the GridLayoutManager (spanCount columns) and the MenuAdapter of
 * recyclerView. Sections are added in order; show() lays them out, each header followed by its
 * items while the section is open. A header's toggle opens or closes its section.
 */
class MenuGrid(context: Context, recyclerView: RecyclerView?, callback: SectionCallback, spanCount: Int) :
    SectionStateChangeListener {

    private val sections = LinkedHashMap<Section, ArrayList<ProductItem>>()
    private val dataList = ArrayList<Any>()
    private val gridLayoutManager = GridLayoutManager(context, spanCount)
    private val adapter = MenuAdapter(context, dataList, gridLayoutManager, callback, this)

    init {
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.adapter = adapter
    }

    fun addSection(name: String, items: ArrayList<ProductItem>) {
        // Sections stay in the order they were added, because LinkedHashMap keeps insertion order.
        sections[Section(name)] = items
    }

    fun show() {
        dataList.clear()
        for ((section, items) in sections) {
            dataList.add(section)
            if (section.isVisible) dataList.addAll(items)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Stores the new state on the section and rebuilds the whole list, so the rows of every
     * section are laid out again.
     */
    override fun onSectionStateChanged(section: Section, isOpen: Boolean) {
        section.isVisible = isOpen
        show()
    }
}
