/*
 * Lists gain operations for one score chosen in a spinner, reading them from the local database,
 * and pulls operations from a server on swipe-to-refresh. The spinner listener stores scorename
 * and calls setUpList, which queries getGain and installs a new RecyclerView adapter. A refresh
 * starts RequestOperationsTask. That task posts the login and the last sync time, stores each
 * returned operation, updates the score balances and saves a new sync time. Back on the UI thread,
 * it stops the refresh indicator and reloads the list. Tapping a row opens OperationView with the
 * login, email, score name and row position as extras.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Operation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGain extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView gainListView;
    private RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView.ItemAnimator itemAnimator;
    private DBConnection db;
    private ArrayList<Operation> records;
    /**
     * Score names for the login. The spinner shows this list and onItemSelected indexes it by
     * spinner position, so both must use the same list.
     */
    private ArrayList<String> scores;
    private Spinner filterScoreSpinner;
    private TextView addGainTextLabel;
    /**
     * Score currently selected. It stays null until the spinner reports its first selection. It is
     * also sent with the tap Intent and used to reload after a sync.
     */
    private String scorename;

    /**
     * Preferences key for the last sync time, stored as "yyyy-MM-dd HH:mm:ss" and read with an
     * empty default.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";

    private SwipeRefreshLayout refreshLayout;
    private String login;

    /**
     * Preferences file read in onCreateView and read and written by RequestOperationsTask, so both
     * use the same LAST_SYNCH_TIME entry.
     */
    private final String MY_PREFERENCES = "mysettings";
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gain, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        // scores is loaded before the spinner adapter is built from it.
        scores = db.getScores(getArguments().getString("login"));

        settings = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Kept in a field because RequestOperationsTask reads it on its background thread.
        login = getArguments().getString("login");

        addGainTextLabel = (TextView) root.findViewById(R.id.addGainTextLabel);
        addGainTextLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        gainListView = (RecyclerView) root.findViewById(R.id.gainRecyclerView);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        gainListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        gainListView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gainListView.setLayoutManager(linearLayoutManager);

        itemAnimator = new DefaultItemAnimator();
        // Add and move animations last 1000 ms; the other durations keep the animator defaults.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setMoveDuration(1000);

        gainListView.setItemAnimator(itemAnimator);

        filterScoreSpinner = (Spinner) root.findViewById(R.id.filterScoreSpinner);
        filterScoreSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_row, R.id.spinner_text, scores));
        filterScoreSpinner.setSelection(0);
        filterScoreSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scorename = scores.get(position);
                setUpList(scorename);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // This runs while scorename is still null, because the selection callback comes after
        // layout. That callback then reloads with the first score.
        setUpList(scorename);

        return root;
    }

    /**
     * records is filled before the adapter is built, so the new adapter holds the list just
     * fetched.
     */
    private void setUpList(String scorename) {
        fillData(scorename);
        gainListView.setAdapter(new GainRecyclerAdapter(records));
    }

    private void fillData(String scorename) {
        records = db.getGain(getArguments().getString("login"), scorename);
    }

    @Override
    public void onRefresh() {
        // doInBackground runs off the UI thread with this address as params[0], and onPostExecute
        // runs back on the UI thread.
        new RequestOperationsTask().execute("https://finance-sync.example/getall_operations.php");
    }

    /**
     * Binds each Operation to an item row showing its sum, category, score name and date.
     */
    class GainRecyclerAdapter extends RecyclerView.Adapter<GainRecyclerAdapter.ViewHolder> {
        ArrayList<Operation> operations;

        public GainRecyclerAdapter(ArrayList<Operation> operations) {
            this.operations = operations;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Operation operation = operations.get(position);
            // Double.toString renders a sum of 250 as "250.0".
            holder.gainItemText.setText(Double.toString(operation.getSum()));
            holder.gainCategoryText.setText(operation.getCategory());
            holder.scoreGainTextView.setText(operation.getScoreName());
            holder.gainDateText.setText(operation.getDate());
        }

        @Override
        public int getItemCount() {
            return operations.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView gainItemText;
            TextView gainCategoryText;
            TextView scoreGainTextView;
            TextView gainDateText;

            public ViewHolder(View view) {
                super(view);
                // The holder is its own click listener, so a tap reaches onClick with the holder's
                // position available.
                view.setOnClickListener(this);
                scoreGainTextView = (TextView) view.findViewById(R.id.scoreGainTextView);
                // A new Typeface is created from the asset for each of the four text views in
                // every holder created.
                scoreGainTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));

                gainItemText = (TextView) view.findViewById(R.id.gainItemText);
                // getColor(int) on Resources resolves the color without a theme.
                gainItemText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                gainItemText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));

                gainCategoryText = (TextView) view.findViewById(R.id.gainCategoryTextView);
                gainCategoryText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));

                gainDateText = (TextView) view.findViewById(R.id.gainDateText);
                gainDateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
            }

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), OperationView.class);

                intent.putExtra("login", getArguments().getString("login"));
                intent.putExtra("email", getArguments().getString("email"));
                intent.putExtra("type", 1);
                intent.putExtra("scorename", scorename);
                // The row's adapter position is passed as the position extra, and type is fixed at
                // 1 for this list.
                intent.putExtra("position", getPosition());

                startActivity(intent);
            }
        }
    }

    /**
     * Pulls operations for the login and stores them in the database. doInBackground always
     * returns null.
     */
    class RequestOperationsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(params[0]);
                // Two form fields are sent: username, and date carrying the last sync time.
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);

                // Preferences are read again here instead of through the settings field, so
                // getActivity must still return the activity while the task runs.
                SharedPreferences settings = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
                String synchDate = settings.getString(LAST_SYNCH_TIME, "");

                nameValuePairs.add(new BasicNameValuePair("username", login));
                nameValuePairs.add(new BasicNameValuePair("date", synchDate));

                try {
                    // The form body is encoded as UTF-8.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // If execute throws an IOException, response stays null and the toString call
                // below throws. The outer catch prints that, nothing is stored and the old sync
                // time stays.
                String response = null;

                try {
                    // BasicResponseHandler returns the body as a String and throws
                    // HttpResponseException, an IOException, for status codes of 300 and above.
                    response = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("RESPONSE", response.toString());

                // The reply must be a JSON object with an integer "success". Only the value 1 goes
                // on to read the "operations" array; any other value leaves the database and the
                // sync time untouched.
                JSONObject json = new JSONObject(response);
                int success = json.getInt("success");

                Log.d("JSON_RESPONSE", Integer.toString(success));

                if (success == 1) {
                    Log.d("SUCCESS", "OK");

                    JSONArray operations = json.getJSONArray("operations");

                    for (int i = 0; i < operations.length(); i++) {
                        JSONObject c = operations.getJSONObject(i);

                        // Numeric fields arrive as strings and are parsed. A non-numeric value
                        // throws NumberFormatException and ends the loop, with earlier rows
                        // already inserted.
                        String scoreName = c.getString("scorename");
                        String category = c.getString("category");
                        int  mainCategory = Integer.parseInt(c.getString("main_category"));
                        String comment = c.getString("comment");
                        double sum = Double.parseDouble(c.getString("sum"));
                        int isPlanning = Integer.parseInt(c.getString("is_planning"));
                        int type = Integer.parseInt(c.getString("type"));
                        String time = c.getString("time");

                        Log.d("TIME:", time);

                        Log.d("DATE: ", c.getString("date"));

                        String plantime = c.getString("plantime");

                        Log.d("PLANTIME", plantime);

                        // The full stored list is reloaded for each returned row, so planned
                        // operations inserted earlier in this same loop count in the check below.
                        ArrayList<Operation> operationsPlan = db.getAllOperations(login);

                        // A planned operation whose plan time is on the phone already is not taken
                        // again.
                        if (isPlanning != 0 && checkPlanOperation(operationsPlan, plantime))
                            continue;
                        db.insertOperation(scoreName, sum, comment, type,
                                time, category, mainCategory, isPlanning, "", login, plantime);
                        // The balances follow, as MainActivity's sync moves them.
                        if (type == 1)
                            db.updateGainField(scoreName, sum);
                        else if (type == 2)
                            db.updateCostField(scoreName, sum);
                    }

                    // The sync time is saved once every operation is stored. A failure partway
                    // through keeps the old time, so the next pull asks for them again. apply()
                    // writes asynchronously.
                    SharedPreferences.Editor editor = settings.edit();
                    // The new time comes from the device clock in the default time zone, formatted
                    // like the stored value.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    synchDate = df.format(new Date());
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    editor.apply();
                }
            } catch (Exception e) {
                // Any failure, from a null response to malformed JSON, ends here and is printed.
                // The task still returns null and onPostExecute still runs.
                System.out.println("Exp=" + e);
            }
            return null;
        }

        /**
         * Linear scan that returns true at the first stored operation whose plantime equals the
         * given one, and false for an empty list.
         */
        private boolean checkPlanOperation(ArrayList<Operation> operations, String plantime) {
            boolean result = false;
            for (Operation operation : operations) {
                if (operation.getPlantime().equals(plantime)) {
                    Log.d("OPERATION_PLANTIME", operation.getPlantime());
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the refresh indicator whether the sync succeeded or not, because onPostExecute
            // runs in both cases.
            refreshLayout.setRefreshing(false);
            // The list shows the pulled gains.
            setUpList(scorename);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
