/*
 * Shows a user's gain and cost totals by date in two tabs, each a list of date and sum rows read
 * through the database connection for the "login" fragment argument. Each tab has a score spinner
 * and a period spinner. Picking a score stores it in the shared scoreName field and reruns that
 * tab's period listener, which queries all-time totals or the last week and puts a new
 * MyRecyclerAdapter on that tab's list. Both tabs write to the same data and scoreName fields. The
 * cost tab's spinners get their adapters and listeners only when that tab is switched to, and
 * again on each later switch.
 */
package renvanex.com.yourfinancepro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;
import renvanex.com.yourfinancepro.model.Score;
import renvanex.com.yourfinancepro.model.ScoreState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FragmentStatsDate extends Fragment {

    private TabHost tabHost;
    private RecyclerView gainRecyclerView;
    private RecyclerView costRecyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<Score> scores;
    /**
     * Rows from the most recent query, from either tab; each listener overwrites it and then
     * builds an adapter over it.
     */
    private ArrayList<ScoreState> data;
    private DBConnection db;
    private String currentDate;
    private Spinner spinnerGainPeriod;
    private Spinner spinnerGainScore;
    private Spinner spinnerCostScore;
    private Spinner spinnerCostPeriod;
    private ArrayList<Operation> operations;
    private String[] periodArray;
    private ArrayList<String> scoreNameList;
    /**
     * Score chosen in whichever score spinner fired last; both tabs pass it to their queries.
     */
    private String scoreName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with db and the fields above, across configuration changes;
        // onCreateView still runs again to build a new view.
        setRetainInstance(true);

        db = FinanceApplication.getInstance().getDBConnection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_date_stats, container, false);

        // Every query here reads the "login" argument, so the fragment must be created with an
        // arguments bundle holding it; without a bundle getArguments() returns null and this line
        // throws.
        operations = db.getAllOperations(getArguments().getString("login"));

        // The first two entries of stats_type label the gain and cost tabs, so that array needs at
        // least two items.
        String[] tabArray = getResources().getStringArray(R.array.stats_type);

        tabHost = (TabHost) v.findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec spec;

        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.gainContent);
        spec.setIndicator(tabArray[0]);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag2");
        spec.setContent(R.id.costContent);
        spec.setIndicator(tabArray[1]);
        tabHost.addTab(spec);

        // getChildAt(0) and getChildAt(1) exist only after both addTab calls above have run.
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        tabHost.setCurrentTabByTag("tag1");

        // Each tab indicator's standard title view is recoloured white so it can be read on the
        // primary background.
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }

        tabHost.setCurrentTab(0);

        spinnerGainPeriod = (Spinner) v.findViewById(R.id.spinnerGainPeriod);
        spinnerCostPeriod = (Spinner) v.findViewById(R.id.spinnerCostPeriod);

        periodArray = getResources().getStringArray(R.array.report_period_array);

        spinnerGainScore = (Spinner) v.findViewById(R.id.spinnerGainScore);
        spinnerCostScore = (Spinner) v.findViewById(R.id.spinnerCostScore);

        // The same score name list backs this gain spinner and the cost spinner that is built on a
        // tab switch.
        scoreNameList = db.getScores(getArguments().getString("login"));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, R.id.spinner_text, scoreNameList);
        spinnerGainScore.setAdapter(spinnerArrayAdapter);
        spinnerGainScore.setSelection(0);
        spinnerGainScore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Stored in the shared field so the period query run next uses this score.
                scoreName = parent.getItemAtPosition(position).toString();
                Log.d("SCORENAME", scoreName);

                // The list is loaded for the chosen period, as the period spinner loads it.
                spinnerGainPeriod.getOnItemSelectedListener().onItemSelected(spinnerGainPeriod, null,
                        spinnerGainPeriod.getSelectedItemPosition(), 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, R.id.spinner_text, periodArray);
        spinnerGainPeriod.setAdapter(spinnerArrayAdapter);
        spinnerGainPeriod.setSelection(0);

        // Position 0 of report_period_array means all time and position 1 means the last week; any
        // other position runs no query and reuses the current data.
        spinnerGainPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String beginDate;
                switch (position) {
                    case 0:
                        data = db.getGainAllTime(getArguments().getString("login"), scoreName);

                        MyRecyclerAdapter adapter = new MyRecyclerAdapter(data, 1);
                        gainRecyclerView.setAdapter(adapter);
                        break;
                    case 1:
                        // period starts one week ago
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.WEEK_OF_MONTH, -1);
                        // Both bounds go to the database as yyyy-MM-dd strings. The start is seven
                        // days back, because WEEK_OF_MONTH minus one moves the calendar back a
                        // week, and the end is getDate(), which is tomorrow.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        beginDate = dateFormat.format(cal.getTime());

                        Log.d("BEGIN_DATE", beginDate);
                        Log.d("END_DATE", getDate());

                        data = db.getGainPerPeriod(getArguments().getString("login"), scoreName, beginDate, getDate());

                        adapter = new MyRecyclerAdapter(data, 2);
                        gainRecyclerView.setAdapter(adapter);

                        break;
                }

                MyRecyclerAdapter adapter = new MyRecyclerAdapter(data, 1);
                gainRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listeners above read gainRecyclerView only when a selection fires, after this
        // assignment has run.
        gainRecyclerView = (RecyclerView) v.findViewById(R.id.gainRecyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        gainRecyclerView.setLayoutManager(layoutManager);

        scores = db.getScoreData(getArguments().getString("login"));

        // Initial gain list: all-time totals shown with adapter type 1, which keeps the layout's
        // text colour.
        data = db.getGainAllTime(getArguments().getString("login"), scoreName);

        MyRecyclerAdapter adapter = new MyRecyclerAdapter(data, 1);
        gainRecyclerView.setAdapter(adapter);

        costRecyclerView = (RecyclerView) v.findViewById(R.id.costRecyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        costRecyclerView.setLayoutManager(layoutManager);

        scores = db.getScoreData(getArguments().getString("login"));

        // Initial cost list: all-time costs with adapter type 2, which draws the sums in red.
        data = db.getCostAllTime(getArguments().getString("login"), scoreName);

        adapter = new MyRecyclerAdapter(data, 2);
        costRecyclerView.setAdapter(adapter);

        // On each switch to tag2 the cost spinners get fresh adapters and listeners and are reset
        // to position 0; the shared scoreName is replaced once the cost score spinner fires.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "tag1":
                        tabHost.setCurrentTabByTag("tag1");
                        break;
                    case "tag2":

                        ArrayAdapter<String> costArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, R.id.spinner_text, scoreNameList);
                        spinnerCostScore.setAdapter(costArrayAdapter);
                        spinnerCostScore.setSelection(0);
                        spinnerCostScore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                scoreName = parent.getItemAtPosition(position).toString();
                                Log.d("SCORENAME", scoreName);

                                // Reruns the cost period listener at its current position, as the
                                // gain score spinner does for its tab.
                                spinnerCostPeriod.getOnItemSelectedListener().onItemSelected(spinnerCostPeriod, null,
                                        spinnerCostPeriod.getSelectedItemPosition(), 0);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        costArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_row, R.id.spinner_text, periodArray);
                        spinnerCostPeriod.setAdapter(costArrayAdapter);
                        spinnerCostPeriod.setSelection(0);

                        spinnerCostPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Same period positions as the gain tab: 0 queries all-time costs
                                // and 1 the last seven days up to tomorrow.
                                switch (position) {
                                    case 0:
                                        data = db.getCostAllTime(getArguments().getString("login"), scoreName);

                                        MyRecyclerAdapter adapter = new MyRecyclerAdapter(data, 1);
                                        costRecyclerView.setAdapter(adapter);
                                        break;
                                    case 1:
                                        // period starts one week ago
                                        Calendar cal = Calendar.getInstance();
                                        cal.add(Calendar.WEEK_OF_MONTH, -1);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String beginDate2 = dateFormat.format(cal.getTime());

                                        Log.d("BEGIN_DATE", beginDate2);
                                        Log.d("END_DATE", getDate());

                                        data = db.getCostPerPeriod(getArguments().getString("login"), scoreName, beginDate2, getDate());

                                        MyRecyclerAdapter adapter2 = new MyRecyclerAdapter(data, 2);
                                        costRecyclerView.setAdapter(adapter2);
                                        break;
                                }

                                MyRecyclerAdapter adapter = new MyRecyclerAdapter(data, 2);
                                costRecyclerView.setAdapter(adapter);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        break;
                }
            }
        });

        return v;
    }

    /**
     * Returns tomorrow's date as "yyyy-MM-dd", for example "2024-03-06" on 5 March, and serves as
     * the end bound of the week period, so that today's operations fall inside it.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        String date = dateFormat.format(cal.getTime());

        return date;
    }

    /**
     * List adapter over ScoreState rows. Type 1 keeps the default text colour and type 2 colours
     * the sum red. It shows the list it is given and keeps no copy of its own.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
        ArrayList<ScoreState> scores;
        int type;

        public MyRecyclerAdapter(ArrayList<ScoreState> scores, int type) {
            this.scores = scores;
            this.type = type;
        }

        class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            TextView dateTextView;
            TextView gainTextView;

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                // The font is loaded from assets for each new holder; holders are made only for
                // visible rows and then recycled.
                dateTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Roboto-Light.ttf"));
                gainTextView = (TextView) view.findViewById(R.id.gainTextView);
                gainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Roboto-Light.ttf"));
                if(type == 2){
                    gainTextView.setTextColor(Color.RED);
                }
            }

            /**
             * Row clicks are captured but trigger no action.
             */
            @Override
            public void onClick(View view) {
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_date_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder,
                                     int position) {
            ScoreState scoreState = scores.get(position);

            holder.dateTextView.setText(scoreState.getDate());
            // The sum is shown as Double.toString formats it: for example 150.5 shows as "150.5"
            // and 200 as "200.0".
            holder.gainTextView.setText(Double.toString(scoreState.getSum()));
        }

        @Override
        public int getItemCount() {
            // An empty query result gives zero rows and an empty list.
            return scores.size();
        }
    }
}
