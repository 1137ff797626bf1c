/*
 * Hosts a two-page ViewPager with one page per limit type. Each page gets its own copy of this
 * fragment's arguments.
 */
package renvanex.com.yourfinancepro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages of limits: those on accounts (type 0) and those on cost categories (type 1).
 */
public class FragmentLimit extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_limit, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pager.setAdapter(new LimitPagerAdapter(getChildFragmentManager()));
        return root;
    }

    class LimitPagerAdapter extends FragmentPagerAdapter {

        LimitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = position == 0 ? new FragmentLimitGain() : new FragmentLimitCategories();
            // getArguments here is the outer fragment's. Copying into a new Bundle lets a page add
            // or remove keys without touching this fragment's arguments or the other page's.
            fragment.setArguments(new Bundle(getArguments()));
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array must hold at least two entries, in the same order as the pages that
            // getItem returns.
            return getResources().getStringArray(R.array.limit_type)[position];
        }
    }
}
