/*
 * Fills accounts and operations through the add screens, or straight into the database when a
 * record needs an older date. It then opens the main screen's statistics sections and reads back
 * what the pie charts, legends, tabs, graph pages and date lists show.
 */
package renvanex.com.yourfinancepro;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.jjoe64.graphview.GraphView;

import org.eazegraph.lib.charts.ValueLineChart;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Statistics: pie shares by category with their legend, sums by date, and the graph pages. */
public class StatsTest extends ServerTestBase {

    /**
     * Reads the value at a category's position in the pie's single data set, and the tests compare
     * it to percentages rather than sums.
     */
    private static float share(MainActivity main, int chartId, int category) {
        List<Entry> entries = ((PieChart) main.findViewById(chartId)).getData().getDataSet().getEntries();
        return entries.get(category).getVal();
    }

    @Test
    public void pieSharesByCategoryWithLegendAndGraphs() {
        // With nothing entered every share is 0.
        addAccount("no-stats", "Cash", "0", 0);
        MainActivity empty = main("no-stats");
        section(empty, R.id.nav_stats);
        assertEquals(0, share(empty, R.id.gainPieChart, 0), 0);

        // Gains of 300 and 100 in categories 0 and 1 give shares of 300/400 = 75 and 100/400 = 25.
        // The one cost, 50 in category 2, fills the whole cost pie at 100.
        addAccount("stats", "Cash", "1000", 0);
        addOperation(DialogAddGain.class, "stats", 0, 0, "300");
        addOperation(DialogAddGain.class, "stats", 0, 1, "100");
        addOperation(DialogAddCost.class, "stats", 0, 2, "50");
        MainActivity main = main("stats");
        // The pie is shown twice, with the budget section opened in between, so a return to the
        // statistics must give the same shares.
        for (int shown = 0; shown < 2; shown++) {
            section(main, R.id.nav_budget);
            section(main, R.id.nav_stats);
            assertEquals(75, share(main, R.id.gainPieChart, 0), 0.01);
            assertEquals(25, share(main, R.id.gainPieChart, 1), 0.01);
        }
        assertEquals(4, ((ListView) main.findViewById(R.id.gainLegendListView)).getAdapter().getCount());
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Tab 1 holds the cost pie and its legend.
        assertEquals(100, share(main, R.id.costPieChart, 2), 0.01);
        assertEquals(21, ((ListView) main.findViewById(R.id.costLegendListView)).getAdapter().getCount());

        ViewPager pages = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Доходы", pages.getAdapter().getPageTitle(0));
        assertEquals("Расходы", pages.getAdapter().getPageTitle(1));
        // The graph pages are child fragments of the fragment in the main container, and the first
        // page's charts are read from its view.
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(0);
        assertEquals(2, ((ValueLineChart) first.getView().findViewById(R.id.cubiclinechart)).getDataSeries().get(0).getSeries().size());
        assertEquals(2, ((GraphView) first.getView().findViewById(R.id.graph)).getSeries().size());
    }

    @Test
    public void sumsByDateForAllTimeAndLastWeek() {
        // Cash sits at position 0 and Card at 1. Cash gets today's gains of 300 and 200, and Card
        // gets a gain of 50 and a cost of 20.
        addAccount("dates", "Cash", "1000", 0);
        addAccount("dates", "Card", "1000", 0);
        addOperation(DialogAddGain.class, "dates", 0, 0, "300");
        addOperation(DialogAddGain.class, "dates", 0, 0, "200");
        addOperation(DialogAddGain.class, "dates", 1, 0, "50");
        addOperation(DialogAddCost.class, "dates", 1, 0, "20");
        // One record is written for each type value, 1 and 2, for 70 on Card, dated ten days back.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DAY_OF_YEAR, -10);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(old.getTime());
        for (int type = 1; type < 3; type++) {
            db().insertOperation("Card", 70, "", type, date, "Зарплата", 1, 0, "", "dates", "");
        }
        MainActivity main = main("dates");
        section(main, R.id.nav_date_stats);
        RecyclerView gains = (RecyclerView) main.findViewById(R.id.gainRecyclerView);
        // Cash's two gains share today's date, so the list has one row that sums 300 + 200 =
        // 500.0.
        assertEquals(1, gains.getAdapter().getItemCount());
        TextView sum = (TextView) gains.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gainTextView);
        assertEquals("500.0", sum.getText().toString());

        // Period 1 changes nothing for Cash, because the ten-day-old records are all on Card.
        select(main, R.id.spinnerGainPeriod, 1);
        assertEquals(1, gains.getAdapter().getItemCount());
        sum = (TextView) gains.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gainTextView);
        assertEquals("500.0", sum.getText().toString());
        // On Card, period 1 leaves only today's gain of 50 and drops the record from ten days
        // back. Period 0 then brings that record back as a second date row.
        select(main, R.id.spinnerGainScore, 1);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.gainRecyclerView)).getAdapter().getItemCount());
        select(main, R.id.spinnerGainPeriod, 0);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.gainRecyclerView)).getAdapter().getItemCount());

        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Lets the main looper run what the tab switch queued before the cost spinners are
        // changed.
        idle();
        select(main, R.id.spinnerCostPeriod, 1);
        select(main, R.id.spinnerCostScore, 1);
        // For Card's costs in period 1 only today's 20 is left, and the old record is dropped.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.costRecyclerView)).getAdapter().getItemCount());
    }
}
