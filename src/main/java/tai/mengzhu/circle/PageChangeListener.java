/*
 * Keeps the activity's current fragment in step with the pager. On each selection the outgoing
 * page is told it is hidden, and the page at the new index becomes current and is told it is
 * visible; scroll callbacks are ignored.
 */
package tai.mengzhu.circle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import tai.mengzhu.circle.base.BaseFragment;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ArrayList<BaseFragment> pages;
    final MainActivity activity;

    PageChangeListener(ArrayList<BaseFragment> arrayList, MainActivity mainActivity) {

        this.pages = arrayList;
        this.activity = mainActivity;
    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // An index beyond the page list is ignored, leaving the current fragment unchanged.
        if (pages.size() > i) {
            BaseFragment currentFragment = activity.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onVisibilityChanged(false);
            }
            activity.setCurrentFragment(pages.get(i));
            BaseFragment currentFragment2 = activity.getCurrentFragment();
            if (currentFragment2 != null) {
                currentFragment2.onVisibilityChanged(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
