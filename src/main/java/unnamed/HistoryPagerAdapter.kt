package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class HistoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Keep at most tabTitles.size. Positions 0 to 2 each give a HistoryTabFragment named after its
     * tab; any other position gives null.
     */
    var pageCount = 3
    val tabTitles = arrayOf<String>("Transaksi", "Deposit", "Mutasi")

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return HistoryTabFragment().newInstance("Transaksi")
            1 -> return HistoryTabFragment().newInstance("Deposit")
            2 -> return HistoryTabFragment().newInstance("Mutasi")

        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }


}
