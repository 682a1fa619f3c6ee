/*
 * Shows an ad container above a tab strip and a pager with two pages, a map page and a map album
 * page. init loads the ad frame, then builds the pager, then the tab adapter. A tapped tab moves
 * the pager only when selectPosition returns true, and a page change moves the tab selection back,
 * so the two stay in step.
 */
package tai.mengzhu.circle.fragment

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.lodneiw.bcjkw.R
import com.qmuiteam.qmui.widget.QMUIViewPager
import tai.mengzhu.circle.ViewIds
import tai.mengzhu.circle.ad.AdFragment
import tai.mengzhu.circle.adapter.FootTabAdapter
import tai.mengzhu.circle.adapter.FragmentPageAdapter
import tai.mengzhu.circle.base.BaseFragment

class FootFragment : AdFragment() {

    private lateinit var mAdapter: FootTabAdapter

    override fun getLayoutId(): Int =
        R.layout.fragment_foot

    override fun init() {
        loadFrame(requireView().findViewById<FrameLayout>(ViewIds.adContainer))
        // The pager is built before mAdapter exists, which is why onPageSelected checks
        // isInitialized.
        setupViewPager()
        setupRecycler()
    }

    private fun setupRecycler() {
        mAdapter = FootTabAdapter()
        mAdapter.selectPosition(0)
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // The tab position is used directly as the pager page index, so the tab titles must stay
        // in the same order as the fragments list.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.selectPosition(position)) {
                requireView().findViewById<QMUIViewPager>(ViewIds.viewPager).setCurrentItem(position, true)
            }
        }
        // Index 0 matches MapFragment and index 1 matches MapAlbumFragment.
        mAdapter.setList(mutableListOf("我的足迹", "地图相册"))
    }

    private fun setupViewPager() {
        val fragments = ArrayList<BaseFragment>()
        fragments.add(MapFragment())
        fragments.add(MapAlbumFragment())
        requireView().findViewById<QMUIViewPager>(ViewIds.viewPager).adapter =
            FragmentPageAdapter(childFragmentManager, fragments)
        // A limit equal to the page count (2) keeps both pages alive while the other one is
        // showing.
        requireView().findViewById<QMUIViewPager>(ViewIds.viewPager).offscreenPageLimit = fragments.size
        // Swiping is turned off, so pages change only through tab taps.
        requireView().findViewById<QMUIViewPager>(ViewIds.viewPager).setSwipeable(false)

        requireView().findViewById<QMUIViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(value: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The pager is set up before the tab adapter exists
                if (this@FootFragment::mAdapter.isInitialized) {
                    mAdapter.selectPosition(position)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
