/*
 * Supplies a ViewPager with a caller-given list of fragments: the page count is the list size, and
 * page i is the fragment at index i.
 */
package tai.mengzhu.circle.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import tai.mengzhu.circle.base.BaseFragment;

public class FragmentPageAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // Keeps the caller's list itself rather than a copy.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
