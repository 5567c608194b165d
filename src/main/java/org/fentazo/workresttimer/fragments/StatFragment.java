/*
 * Statistics screen. It themes the demo-info text and the bottom navigation, then puts a
 * ChartListFragment for the chosen period into stat_container. The daily chart is shown first, and
 * nav taps switch between day, week and month. The demo text is hidden when StatServiceImpl
 * reports that real statistics are available.
 */
package org.fentazo.workresttimer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.logging.Logger;

import app.ui.ThemeHelper;

import toolbar.ToolbarHelper;

import org.fentazo.workresttimer.R;
import org.fentazo.workresttimer.stat.StatPeriod;
import org.fentazo.workresttimer.stat.StatServiceImpl;

public class StatFragment extends Fragment {

    /**
     * Kept as a field so that hideDemoInfoIfRequired can reach it. It must be assigned in
     * onCreateView before that call.
     */
    private TextView demoStatInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_stat, container, false);
        demoStatInfo = rootView.findViewById(R.id.demo_info_text);
        demoStatInfo.setBackgroundColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.my_background));

        BottomNavigationView navigation = rootView.findViewById(R.id.stat_navigation);
        navigation.setBackgroundColor(ThemeHelper.resolveThemeColor(requireContext(), R.attr.my_background));

        navigation.setOnItemSelectedListener(item -> {
            // The item is checked by hand because the listener returns false. That return value
            // stops BottomNavigationView from marking the selection itself.
            item.setChecked(true);
            switch (item.getItemId()) {
                case R.id.stat_daily:
                    Logger.log("statBar", "day");
                    startChartFragment(StatPeriod.DAY);
                    break;
                case R.id.stat_week:
                    Logger.log("statBar", "week");
                    startChartFragment(StatPeriod.WEEK);
                    break;
                case R.id.stat_month:
                    Logger.log("statBar", "month");
                    startChartFragment(StatPeriod.MONTH);
                    break;
            }
            return false;
        });

        // The daily chart is always started here, whatever item the navigation shows as selected
        // by default.
        hideDemoInfoIfRequired();
        startChartFragment(StatPeriod.DAY);

        ToolbarHelper.setupToolbar(getActivity());

        return rootView;
    }

    private void hideDemoInfoIfRequired() {
        StatServiceImpl statService = new StatServiceImpl();
        if(statService.realStatIsAvailable()) {
            demoStatInfo.setVisibility(View.GONE);
        }
    }

    private void startChartFragment(final StatPeriod period) {
        // Uses the activity's support fragment manager, so the fragment must be attached when this
        // runs.
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.stat_container, ChartListFragment.newInstance(period));
        // Each period switch replaces the previous chart without a back-stack entry, so Back does
        // not step through periods.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
    }
}
