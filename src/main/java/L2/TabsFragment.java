/*
 * Hosts a TabLayout over a ViewPager whose adapter holds one player page, and passes track info
 * and page start/reset calls through to that adapter. pagerAdapter is only built during
 * onCreateView, so the delegating methods work only after the view exists.
 */
package L2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garvelio.radio.R;

import J2.SectionsPagerAdapter;

public class TabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    private void setupTabs() {

        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        // Called after the adapter is set, so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        //Add a vertical separator between tabs
        View childAt = tabLayout.getChildAt(0);
        // The TabLayout's first child is the tab strip. SHOW_DIVIDER_MIDDLE draws the 2-pixel-wide
        // grey drawable only between tabs, so with a single tab no divider shows.
        if (childAt instanceof LinearLayout) {
            LinearLayout vg = (LinearLayout) childAt;
            vg.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#e1e1e5"));
            drawable.setSize(2, 1);
            vg.setDividerDrawable(drawable);
        }
    }

    /**
     * Sets an empty arguments bundle; no values are passed in.
     */
    public static TabsFragment newInstance() {
        TabsFragment fragment = new TabsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(PlayerFragment.newInstance(), getString(R.string.main_tab_name));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Throws NullPointerException if called before onCreateView, because pagerAdapter is still
     * null.
     */
    public void setPageInfo(String title, String artist) {
        pagerAdapter.setPageInfo(title, artist);
    }

    public void startPages() {
        pagerAdapter.startPages();
    }

    public void resetPages() {
        pagerAdapter.resetPages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.ence_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.nouvelle_view_pager);
        setupTabs();
        return rootView;
    }
}
