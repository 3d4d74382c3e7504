/*
 * Puts a tab strip over a ViewPager whose pages come from MitraHistoryPagerAdapter. The index of
 * the selected page is stored through PrefsHelper under "position_fragment": it is reset to 0 each
 * time the view is built and updated on every page change, and the tab fragment that becomes
 * selected is told to reload its data. The pager, the tab layout and the adapter are created in
 * onCreateView and used later by the page listener, which reads them with !!.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zendelin.tsreload2.R

class MitraHistoryFragment : Fragment() {

    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    var pagerAdapter: MitraHistoryPagerAdapter? = null
    var mContext: Context? = null
    val prefs : PrefsHelper = PrefsHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_uif_history, container, false)

        this.mContext = rootView.context

        // Both views must exist in fragment_uif_history, or the !! calls below throw.
        viewPager = rootView.findViewById<ViewPager>(ResourceIds.vpPager)
        tabLayout = rootView.findViewById<TabLayout>(ResourceIds.tabLayout)
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = MitraHistoryPagerAdapter(childFragmentManager)
        viewPager!!.adapter = pagerAdapter
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter has to be
        // set first.
        tabLayout!!.setupWithViewPager(viewPager)

        // Resets the saved page to 0 each time the view is created, matching the pager's first
        // page.
        prefs.saveInt(mContext!!,"position_fragment",0)

        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Saves the page, then refreshes it. The cast to MitraHistoryTabFragment holds
                // because MitraHistoryPagerAdapter builds only that type. instantiateItem returns the
                // attached fragment when one already exists.
                prefs.saveInt(mContext!!,"position_fragment",position)
                // Debug text; it is built but not shown anywhere
                "Sweep : ${prefs.loadInt(mContext!!,"position_fragment")}"
                (pagerAdapter!!.instantiateItem(viewPager!!, position) as MitraHistoryTabFragment).refreshFragment()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })



        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
