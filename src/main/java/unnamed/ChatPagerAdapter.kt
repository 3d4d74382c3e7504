/*
 * Feeds a two-tab pager, pairing each position with a fragment and with a title from tabTitles.
 * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only for a
 * position that has none yet.
 */
package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class ChatPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Must not exceed tabTitles.size, because getPageTitle indexes that array directly. getItem
     * only covers positions 0 and 1.
     */
    var pageCount = 2
    val tabTitles = arrayOf<String>("Transaksi", "CS / Komplen")

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * Each call builds a throwaway fragment only to call its newInstance, which returns another
     * fragment carrying the view name.
     */
    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return ChatFragment().newInstance("Trx")
            1 -> return CsChatFragment().newInstance("CS")

        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }


}
