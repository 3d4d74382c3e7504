package unnamed

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MitraHistoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Every page is a MitraHistoryTabFragment given its tab title. MitraHistoryFragment casts
     * pages to that type, so keep it when adding tabs.
     */
    var pageCount = 4
    val tabTitles = arrayOf<String>("List", "Transaksi", "Deposit", "Mutasi")

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return MitraHistoryTabFragment().newInstance("List")
            1 -> return MitraHistoryTabFragment().newInstance("Transaksi")
            2 -> return MitraHistoryTabFragment().newInstance("Deposit")
            3 -> return MitraHistoryTabFragment().newInstance("Mutasi")

        }
        return null
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }


}
