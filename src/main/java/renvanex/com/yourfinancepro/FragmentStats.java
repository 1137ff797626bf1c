/*
 * Shows what share each category has of the user's gains and of the user's costs, as percentage
 * pie charts under two tabs, alongside a two-page ViewPager of PageFragmentStats. onCreateView
 * builds both tabs and the pager, then draws the gain chart at once. The cost chart is drawn only
 * when the cost tab is selected, and the gain chart is redrawn whenever its tab is selected again.
 * The sum and categories fields are shared by the first build and the tab listener, and each
 * rebuild resets them. Categories are queried by number from 1 to the list size. LegendAdapter
 * pairs each category name with the color at the same index.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class FragmentStats extends Fragment {

    private DBConnection db;
    private PieChart gainPieChart, costPieChart;
    /**
     * Running total for the active tab, used as the divisor for every slice's percentage; it is
     * set to 0 before each recomputation.
     */
    private double sum;
    /**
     * Category names for the active tab: type 1 for gains, type 2 for costs.
     */
    private ArrayList<String> categories;
    private String[] mParties;
    /**
     * Number of pages that StatsPagerAdapter reports to the ViewPager.
     */
    private final static int PAGE_COUNT = 2;
    private TabHost tabHost;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private static final String TAG = "myLogs";
    private ListView gainLegendsListView, costLegendsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive, while
        // onCreateView still runs again to build a new view.
        setRetainInstance(true);
        db = FinanceApplication.getInstance().getDBConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        String[] tabList = getResources().getStringArray(R.array.stats_type);
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        // setup() is required before adding tabs to a TabHost that was found with findViewById
        // rather than hosted by a TabActivity.
        tabHost.setup();
        gainPieChart = (PieChart) view.findViewById(R.id.gainPieChart);
        // Slice values are shown as percentages of the chart total rather than raw numbers.
        gainPieChart.setUsePercentValues(true);
        Legend gainLegend = gainPieChart.getLegend();
        // The chart's built-in legend is turned off; the ListView legends below take its place.
        gainLegend.setEnabled(false);
        costPieChart = (PieChart) view.findViewById(R.id.costPieChart);
        costPieChart.setUsePercentValues(true);
        Legend costLegend = costPieChart.getLegend();
        costLegend.setEnabled(false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pager's pages nested fragments owned by this
        // fragment.
        pagerAdapter = new StatsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        gainLegendsListView = (ListView) view.findViewById(R.id.gainLegendListView);
        costLegendsListView = (ListView) view.findViewById(R.id.costLegendListView);
        // The tab ids "tag1" and "tag2" are the keys the tab-change listener switches on.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.gainContent);
        tabSpec.setIndicator(tabList[0]);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.costContent);
        tabSpec.setIndicator(tabList[1]);
        tabHost.addTab(tabSpec);
        // getChildAt(0) and getChildAt(1) rely on the two tabs added just above, in that order.
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        for(int h = 0; h < tabHost.getTabWidget().getChildCount(); h++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(h).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        tabHost.setCurrentTab(0);
        // Gain categories are loaded first because tab 0, the gain tab, is the one shown on
        // creation.
        categories = db.getCategories(1);
        mParties = new String[categories.size()];
        sum = 0;
        // Adds up the gain totals for category numbers 1 to categories.size(); with 3 categories
        // it queries 1, 2 and 3.
        for(int g = 1; g < categories.size() + 1; g++){
            sum += db.getTotalGainSum(g, this.getArguments().getString("login"));
            Log.d("REPORT_TOTAL_SUM", Double.toString(sum));
        }

        ArrayList<Entry> gainValues = new ArrayList<>();
        // Each slice is the category's share of the total in percent: gains of 200, 300 and 500
        // give 20, 30 and 50. With no gains at all every share is 0.
        for (int k = 1; k < categories.size() + 1; k++) {
                gainValues.add( new Entry(
                        (float) (sum == 0 ? 0 : 100*(db.getTotalGainSum(k, this.getArguments().getString("login"))/sum)), k
                ));
                Log.d("REPORT_TOTAL_ALL_SUM", Float.toString((float) (100*(db.getTotalGainSum(k, this.getArguments().getString("login"))/sum))));
        }

        PieDataSet dataSet = new PieDataSet(gainValues, "Election Results");
        // Sets the gap between slices and how far a highlighted slice moves outward.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Colors are appended in a fixed order. The data set and the legend share this one list,
        // so the slice at index i and legend row i get the same color. LegendAdapter reads
        // colors.get(i) directly, so the list must be at least as long as the category list.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        // The legend list shows one row per category name, using the same list object that backs
        // the chart's x values.
        LegendAdapter adapter = new LegendAdapter(this.getContext(), categories, colors);
        gainLegendsListView.setAdapter(adapter);
        // Category names serve as the chart's x values; each Entry carries its category number as
        // the x index.
        PieData data = new PieData(categories, dataSet);
        // PercentFormatter writes each slice value with a percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        // Slice labels are hidden, so category names appear only in the ListView legend.
        gainPieChart.setDrawSliceText(false);
        gainPieChart.setCameraDistance(1.5f);
        gainPieChart.setData(data);
        // Passing null clears any highlighted slice before the new data is drawn.
        gainPieChart.highlightValues(null);
        // Forces a redraw so the new data appears.
        gainPieChart.invalidate();

        // The listener is registered after setCurrentTab(0), so the first gain chart comes from
        // the code above and not from a tab change. After that, every tab switch re-queries the
        // database and rebuilds the chart for the selected tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String selectedTabId) {
                switch (selectedTabId) {
                    // Repeats the initial gain-chart build, so data added since the last view is
                    // picked up.
                    case "tag1":
                        sum = 0;
                        categories = db.getCategories(1);
                        mParties = new String[categories.size()];
                        for(int w = 1; w < categories.size() + 1; w++){
                            sum += db.getTotalGainSum(w, getArguments().getString("login"));
                        }
                        ArrayList<Entry> gainValues = new ArrayList<>();
                        for (int i = 1; i < categories.size() + 1; i++) {
                            gainValues.add( new Entry(
                                    (float) (sum == 0 ? 0 : 100*(db.getTotalGainSum(i, getArguments().getString("login"))/sum)), i
                            ));
                        }
                        PieDataSet dataSet = new PieDataSet(gainValues, "Election Results");
                        dataSet.setSliceSpace(3f);
                        dataSet.setSelectionShift(5f);
                        ArrayList<Integer> colors = new ArrayList<Integer>();

                        for (int c : ColorTemplate.VORDIPLOM_COLORS)
                            colors.add(c);

                        for (int c : ColorTemplate.JOYFUL_COLORS)
                            colors.add(c);

                        for (int c : ColorTemplate.COLORFUL_COLORS)
                            colors.add(c);

                        for (int c : ColorTemplate.LIBERTY_COLORS)
                            colors.add(c);

                        for (int c : ColorTemplate.PASTEL_COLORS)
                            colors.add(c);

                        colors.add(ColorTemplate.getHoloBlue());

                        dataSet.setColors(colors);
                        LegendAdapter adapter = new LegendAdapter(getContext(), categories, colors);
                        gainLegendsListView.setAdapter(adapter);
                        PieData data = new PieData(categories, dataSet);
                        data.setValueFormatter(new PercentFormatter());
                        data.setValueTextSize(11f);
                        data.setValueTextColor(Color.BLACK);
                        data.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                        gainPieChart.setDrawSliceText(false);
                        gainPieChart.setCameraDistance(1.5f);
                        gainPieChart.setData(data);
                        gainPieChart.highlightValues(null);
                        gainPieChart.invalidate();
                        break;
                    // Cost totals come from getTotalCostSum over the type 2 categories and fill
                    // costPieChart and costLegendsListView, which stay empty until this tab is
                    // first selected.
                    case "tag2":
                        sum = 0;
                        categories = db.getCategories(2);
                        mParties = new String[categories.size()];
                        for (int t = 0; t < categories.size(); t++) {
                            mParties[t] = "";
                        }
                        for(int p = 1; p < categories.size() + 1; p++){
                            sum += db.getTotalCostSum(p, getArguments().getString("login"));
                        }

                        ArrayList<Entry> costValues = new ArrayList<>();
                        // Same percent rule as for gains: costs of 50 and 150 give slices of 25
                        // and 75, and a zero total gives 0 for every slice.
                        for (int u = 1; u < categories.size() + 1; u++) {
                            costValues.add( new Entry((float) (sum == 0 ? 0 : 100*(db.getTotalCostSum(u, getArguments().getString("login"))/sum)), u));
                        }

                        PieDataSet costDataSet = new PieDataSet(costValues, "Election Results");
                        costDataSet.setSliceSpace(3f);
                        costDataSet.setSelectionShift(5f);
                        ArrayList<Integer> costColors = new ArrayList<>();

                        for (int c : ColorTemplate.VORDIPLOM_COLORS)
                            costColors.add(c);

                        for (int c : ColorTemplate.JOYFUL_COLORS)
                            costColors.add(c);

                        for (int c : ColorTemplate.COLORFUL_COLORS)
                            costColors.add(c);

                        for (int c : ColorTemplate.LIBERTY_COLORS)
                            costColors.add(c);

                        for (int c : ColorTemplate.PASTEL_COLORS)
                            costColors.add(c);

                        costColors.add(ColorTemplate.getHoloBlue());

                        costDataSet.setColors(costColors);
                        LegendAdapter costAdapter = new LegendAdapter(getContext(), categories, costColors);
                        costLegendsListView.setAdapter(costAdapter);
                        PieData costData = new PieData(categories, costDataSet);
                        costData.setValueFormatter(new PercentFormatter());
                        costData.setValueTextSize(11f);
                        costData.setValueTextColor(Color.BLACK);
                        costData.setValueTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                        costPieChart.setDrawSliceText(false);
                        costPieChart.setCameraDistance(1.5f);
                        costPieChart.setData(costData);
                        costPieChart.highlightValues(null);
                        costPieChart.invalidate();
                        break;
                    // Any other tab id leaves both charts unchanged.
                    default:
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * Returning true reports every context-menu selection as handled, so it is not passed on to
     * other fragments.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Supplies PAGE_COUNT pages. Each page is a PageFragmentStats built from this fragment's
     * "login" and "email" arguments and its position.
     */
    class StatsPagerAdapter extends FragmentPagerAdapter {

        StatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragmentStats.newInstance(getArguments().getString("login"), getArguments().getString("email"), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are numbered from 1, so page 0 asks PageFragmentStats for title 1.
            return PageFragmentStats.getTitle(position + 1);
        }
    }

    /**
     * Backs a legend ListView, with one row per name, and colors row i with colors.get(i).
     */
    class LegendAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> names;
        ArrayList<Integer> colors;
        LayoutInflater inflater;

        LegendAdapter(Context context, ArrayList<String> names, ArrayList<Integer> colors) {
            this.context = context;
            this.names = names;
            this.colors = colors;
            // The inflater comes from the context passed in, and getView uses it to create new
            // rows.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused, so a row is inflated only when the list has none
            // to offer.
            if (view == null)
                view = inflater.inflate(R.layout.legend_item, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.categoryTextView);
            // The font is loaded from assets on every getView call, including for recycled rows.
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            textView.setText(names.get(i));
            // The row's LinearLayout background acts as the color swatch for the category.
            linearLayout.setBackgroundColor(colors.get(i));

            return view;
        }
    }

}
