/*
 * A page of a statistics pager that charts gain and cost sums for one login. newInstance stores
 * the login, email and page number in the fragment arguments, onCreate reads the page number and
 * the shared DB connection, and onCreateView builds the page for that number. Page 0 draws gains
 * in green on the ValueLineChart, and page 1 draws costs in red. Both pages also draw gains and
 * costs as a green line and a red line on one GraphView, using list index as x. getTitle supplies
 * the page titles for positions 0 to 2.
 */
package renvanex.com.yourfinancepro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;

public class PageFragmentStats extends Fragment{
    private int pageNumber;
    /**
     * Argument key under which newInstance stores the page number.
     */
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private ValueLineChart mCubicValueLineChart;
    private DBConnection db;
    private ArrayList<Operation> operations;
    private double[] values;
    private String[] bars;
    private TextView titleTextView;

    /**
     * The page number is kept in the arguments Bundle rather than only in a field, so it survives
     * when the system recreates the fragment.
     */
    static Fragment newInstance(String login, String email, int num)
    {
        PageFragmentStats pageFragmentStats = new PageFragmentStats();
        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putString("email", email);
        bundle.putInt(ARGUMENT_PAGE_NUMBER, num);
        pageFragmentStats.setArguments(bundle);
        return pageFragmentStats;
    }

    /**
     * Any position other than 0, 1 or 2 gives an empty title.
     */
    static String getTitle(int position){
        String title = "";
        switch (position){
            case 0: title = "Сформировать отчет по:";
            break;
            case 1: title = "Доходы";
            break;
            case 2: title = "Расходы";
            break;
        }
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which selects the page content from pageNumber.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        db = FinanceApplication.getInstance().getDBConnection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Reads the page number again from the arguments, which setArguments fixed at creation, so
        // the value matches the one from onCreate; it is used only for logging here.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        Log.d("PAGE", "onSaveInstanceState:" + pageNumber);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Same reread for logging as in onSaveInstanceState.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        Log.d("PAGE", "onResume:" + pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = null;
        switch (pageNumber){
            case 0:
                root = inflater.inflate(R.layout.fragment_stats_gain, container, false);
                mCubicValueLineChart = (ValueLineChart)root.findViewById(R.id.cubiclinechart);
                titleTextView = (TextView) root.findViewById(R.id.titleTextView);

                ValueLineSeries series = new ValueLineSeries();
                // An opaque green ARGB color, so the gain line differs from the red cost series.
                series.setColor(0xFF00FF00);
                operations = db.getGain(getArguments().getString("login"));
                // Arrays sized to the list, so an empty gain list gives an empty series and an
                // empty chart.
                values = new double[operations.size()];
                bars = new String[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    values[i] = operations.get(i).getSum();
                    Log.d("OP_SUM", Double.toString(values[i]));
                    // Each point is labelled with the operation's date string.
                    bars[i] = operations.get(i).getDate();
                    // ValueLinePoint takes a float, so the double sum is narrowed here.
                    series.addPoint(new ValueLinePoint(bars[i], (float)values[i]));
                }
                mCubicValueLineChart.addSeries(series);
                mCubicValueLineChart.startAnimation();

                // gain (green) and cost (red) lines on one graph
                GraphView graph = (GraphView)root.findViewById(R.id.graph);
                // Gains are queried again for the GraphView and overwrite the operations field.
                operations = db.getGain(getArguments().getString("login"));
                DataPoint[] data1 = new DataPoint[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    // x is the list index, not a date: the third gain and the third cost both sit
                    // at x = 2, even if they happened on different days.
                    data1[i] = new DataPoint(i, operations.get(i).getSum());
                }
                LineGraphSeries<DataPoint> seriesGain = new LineGraphSeries<DataPoint>(data1);
                seriesGain.setColor(0xFF00FF00);
                graph.addSeries(seriesGain);

                // After this line, operations holds the cost list.
                operations = db.getCost(getArguments().getString("login"));
                DataPoint[] data2 = new DataPoint[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    data2[i] = new DataPoint(i, operations.get(i).getSum());
                }
                LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(data2);
                // Opaque red.
                series2.setColor(0xFFFF0000);
                graph.addSeries(series2);
                break;
            case 1:
                // Uses the same layout as page 0; only the series shown in the ValueLineChart
                // changes, to costs in red.
                root = inflater.inflate(R.layout.fragment_stats_gain, container, false);
                mCubicValueLineChart = (ValueLineChart)root.findViewById(R.id.cubiclinechart);
                titleTextView = (TextView) root.findViewById(R.id.titleTextView);
                ValueLineSeries series1 = new ValueLineSeries();
                series1.setColor(0xFFFF0000);
                operations = db.getCost(getArguments().getString("login"));
                values = new double[operations.size()];
                bars = new String[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    values[i] = operations.get(i).getSum();
                    Log.d("OP_SUM", Double.toString(values[i]));
                    bars[i] = operations.get(i).getDate();
                    series1.addPoint(new ValueLinePoint(bars[i], (float)values[i]));
                }
                mCubicValueLineChart.addSeries(series1);
                mCubicValueLineChart.startAnimation();

                // gain (green) and cost (red) lines on one graph
                GraphView graph1 = (GraphView)root.findViewById(R.id.graph);
                // The combined graph is built the same way as on page 0: gains in green, then
                // costs in red.
                operations = db.getGain(getArguments().getString("login"));
                DataPoint[] data11 = new DataPoint[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    data11[i] = new DataPoint(i, operations.get(i).getSum());
                }
                LineGraphSeries<DataPoint> seriesGain1 = new LineGraphSeries<DataPoint>(data11);
                seriesGain1.setColor(0xFF00FF00);
                graph1.addSeries(seriesGain1);

                operations = db.getCost(getArguments().getString("login"));
                DataPoint[] data21 = new DataPoint[operations.size()];
                for(int i = 0; i< operations.size(); i++){
                    data21[i] = new DataPoint(i, operations.get(i).getSum());
                }
                LineGraphSeries<DataPoint> series21 = new LineGraphSeries<DataPoint>(data21);
                series21.setColor(0xFFFF0000);
                graph1.addSeries(series21);
                break;
        }
        // For any page number other than 0 or 1, no layout is inflated and root stays null.
        return root;
    }
}
