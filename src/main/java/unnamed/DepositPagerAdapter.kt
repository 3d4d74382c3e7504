package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class DepositPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Keep at most tabTitles.size. Positions 0 to 2 each give a HistoryFragment4 named after its
     * tab; any other position gives null.
     */
    var pageCount = 3
    val tabTitles = arrayOf<String>("Transaksi", "Deposit", "Mutasi")

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return HistoryFragment4().newInstance("Transaksi")
            1 -> return HistoryFragment4().newInstance("Deposit")
            2 -> return HistoryFragment4().newInstance("Mutasi")

        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }


}
