/*
 * Hosts a tabbed history screen: a ViewPager fed by HistoryPagerAdapter through the child fragment
 * manager, with a TabLayout mirroring its pages. The selected page index is saved through
 * PrefsHelper under "position_fragment" and is reset to 0 each time the view is created. Each page
 * change makes the newly selected HistoryTabFragment refresh.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zendelin.tsreload2.R

import java.util.HashMap

class HistoryFragment : Fragment() {

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var pagerAdapter: HistoryPagerAdapter? = null
    /**
     * Shadows the Fragment's own context; set from the inflated view and dereferenced with !!
     * inside the page listener.
     */
    private var context: Context? = null
    private var viewCache: HashMap<Any, Any>? = null
    private val prefs = PrefsHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_uif_history, container, false)
        context = view.context
        viewPager = view.findViewById(R.id.vpPager)
        tabLayout = view.findViewById(R.id.tabLayout)

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        val fm = childFragmentManager
        pagerAdapter = HistoryPagerAdapter(fm)
        viewPager!!.adapter = pagerAdapter
        tabLayout!!.setupWithViewPager(viewPager)

        // Reset to 0 because a freshly created pager opens on its first page.
        prefs.saveInt(context!!, "position_fragment", 0)

        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                prefs.saveInt(context!!, "position_fragment", position)
                "Sweep : " + prefs.loadInt(context!!, "position_fragment")
                val adapter: FragmentPagerAdapter = pagerAdapter!!
                val pager = viewPager!!
                // instantiateItem returns the fragment already created for this position if one
                // exists, so the refresh reaches the page on screen. The cast requires every page
                // to be a HistoryTabFragment.
                val fragment = adapter.instantiateItem(pager, position) as HistoryTabFragment
                fragment.refreshFragment()
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        return view
    }

    fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
