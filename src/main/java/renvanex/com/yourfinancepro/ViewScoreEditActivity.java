/*
 * Lets the user change one saved score's name, currency and balance, starting from the score
 * picked by list position for the login passed in the intent. onCreate loads that score's current
 * name, currency and balance, fills the inputs and starts a background rate fetch, while the
 * spinner listener stores the chosen currency code in a field. On saving, a changed balance opens
 * the difference dialog. Otherwise gain, cost and diff are converted by the ratio of stored rates,
 * written back under the old name, the score is renamed, and a background POST sends old name, new
 * name, currency and time. A reply with success 1 stamps the last-sync time in preferences.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Currency;
import renvanex.com.yourfinancepro.model.Score;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one score's name, currency and balance; saving converts the stored amounts into the chosen
 * currency at the day's bank rates, renames locally and posts the change to the sync server.
 */
public class ViewScoreEditActivity extends AppCompatActivity{

    private Spinner spinner;
    private String currency, oldCurrency;
    private TextView editScoreNameLabel, editScoreCurrencyLabel;
    private EditText scoreNameEditText, balanceEditText;
    /**
     * balance is the number parsed on saving, oldBalance the score's diff as loaded, and
     * difference the absolute gap between them handed to the dialog.
     */
    private double balance, oldBalance, difference;
    private ArrayList<Currency> data;
    private DBConnection db;
    private int position;
    private Score score;
    /**
     * oldName is the key both the database calls and the server request use to find the score;
     * name is read on saving and later read again by RequestTask.
     */
    private String oldName, name, login;
    /**
     * Preference key under which a successful server edit records its time, formatted yyyy-MM-dd
     * HH:mm:ss.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private SharedPreferences settings;
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreview_edit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        login = getIntent().getStringExtra("login");

        db = FinanceApplication.getInstance().getDBConnection();
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        data = db.getCurrency();
        // The day's bank rates, fetched as the converter fetches them, for the conversion on saving.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FragmentConverter.loadCourses(db);
                return null;
            }
        }.execute();

        // The score extra is a position in the list getScoreData returns for this login, not an
        // id, so it only picks the right score while that list keeps its order.
        position = getIntent().getIntExtra("score", 0);
        ArrayList<Score> scores = db.getScoreData(getIntent().getStringExtra("login"));
        score = scores.get(position);
        oldCurrency = score.getCurrency();
        oldName = score.getName();
        // The score's diff serves as its balance; saving compares the edited balance against this
        // value.
        oldBalance = score.getDiff();

        editScoreCurrencyLabel = (TextView) findViewById(R.id.editScoreCurrencyLabel);
        editScoreCurrencyLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        scoreNameEditText = (EditText) findViewById(R.id.scoreNameEditText);
        scoreNameEditText.setText(score.getName());

        balanceEditText = (EditText) findViewById(R.id.balanceEditText);
        balanceEditText.setText(Double.toString(score.getDiff()));

        // Reads back the text just set from score.getName(), so oldName keeps the same value.
        oldName = scoreNameEditText.getText().toString();
        Log.d("SCORE_NAME:", db.getScoreData(getIntent().getStringExtra("login")).get(position).getName());

        spinner = (Spinner) findViewById(R.id.currencySpinner);
        spinner.setAdapter(new CurrencyAdapter(this, data));
        // getCurrencyIndex is treated as one above the spinner position, hence the minus one.
        spinner.setSelection(db.getCurrencyIndex(oldCurrency) - 1);

        // A selection only picks the currency; saving converts from the gain, cost and diff loaded
        // into score in onCreate.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                currency = data.get(position).getChCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        // Up closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        if(item.getItemId() == R.id.hint_item) {

            // Empty or non-numeric text keeps the screen open with an error.
            try {
                // balance is overwritten on every save attempt, so the comparison below always
                // uses the current text.
                balance = Double.parseDouble(balanceEditText.getText().toString());
            } catch (NumberFormatException e) {
                balanceEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }

            // A changed balance is recorded through the difference dialog instead of saving directly
            if(oldBalance != balance){
                DialogFragment dlg = new DifferenceDialog();
                Bundle arguments = new Bundle();
                // With oldBalance 100 and an entered 80, difference is 20 and type is 2; entering
                // 130 gives 30 and type 1.
                difference = Math.abs(balance-oldBalance);
                if (balance>oldBalance){
                    arguments.putInt("type", 1);
                }else{
                    arguments.putInt("type", 2);
                }
                arguments.putDouble("diff", difference);
                arguments.putString("login", getIntent().getStringExtra("login"));
                arguments.putString("email", getIntent().getStringExtra("email"));
                // The dialog gets the same position, login and email this screen was opened with.
                arguments.putInt("score", getIntent().getIntExtra("score", 0));
                dlg.setArguments(arguments);
                dlg.show(getSupportFragmentManager(), "dlgDiff");

            }else{

                name = scoreNameEditText.getText().toString();

                // currency holds whatever code the spinner listener last recorded.
                double newCourse = db.getCourse(currency);
                Log.d("NEW_COURSE", Double.toString(newCourse));
                double oldCourse = db.getCourse(oldCurrency);
                Log.d("OLD_COURSE", Double.toString(oldCourse));
                Log.d("CURRENCY_OLD", oldCurrency);

                double gain = score.getGain();

                double cost = score.getCost();
                double diff = score.getDiff();
                // k turns an amount in the old currency into the new one: with oldCourse 60 and
                // newCourse 75, k is 0.8, so a gain of 100 becomes 80 before the unit step.
                double k = oldCourse / newCourse;
                Log.d("K", Double.toString(k));
                // Rates are quoted per the bank's unit of each currency, so the amounts also go
                // out of the old currency's unit and into the new one's.
                k *= FragmentConverter.getUnit(currency) / FragmentConverter.getUnit(oldCurrency);
                gain *= k;
                cost *= k;
                diff *= k;
                // Double.toString hands BigDecimal the shortest decimal text rather than the exact
                // binary value, so half-up rounding works on the printed digits; 123.45678 rounds
                // to 123.46.
                BigDecimal gainResult = new BigDecimal(Double.toString(gain)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal costResult = new BigDecimal(Double.toString(cost)).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal diffResult = new BigDecimal(Double.toString(diff)).setScale(2, BigDecimal.ROUND_HALF_UP);
                Log.d("GAIN", Double.toString(gain));

                // Each converted amount is written back separately, keyed by the score's stored name.
                db.convertGainField(oldName, gainResult.doubleValue());
                db.convertCostField(oldName, costResult.doubleValue());
                db.convertDifference(oldName, diffResult.doubleValue());

                // The three conversions above are keyed by oldName and this call replaces the
                // name, so they run before it.
                db.updateScore(oldName, name, currency);
                Log.d("CURRENCY_NEW", currency);

                // The POST runs in the background and reads oldName, name and currency from the
                // fields; the screen closes without waiting for its reply.
                new RequestTask().execute("https://finance-sync.example/edit_score.php");

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("login", getIntent().getStringExtra("login"));
                intent.putExtra("email", getIntent().getStringExtra("email"));

                // MainActivity is started with the same login and email so it can show this user's
                // scores again.
                finish();
                startActivity(intent);
            }
            return true;
        }

        // Cancel, like Up, closes without writing anything.
        if(item.getItemId() == R.id.fragment_item_cancel) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows each currency's code and, when a path is stored, an icon; the path text is parsed as a
     * drawable resource id, so it has to hold a number.
     */
    class CurrencyAdapter extends BaseAdapter{

        ArrayList<Currency> names;
        Context context;
        LayoutInflater inflater;

        CurrencyAdapter(Context ctx, ArrayList<Currency> objects){
            context = ctx;
            names = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from a new database read rather than names, so the two lists must
            // have the same size or getView goes out of range.
            return db.getCurrency().size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the spinner offers one and inflates a new one only when
            // it does not.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.currency_item, parent, false);
            }
            TextView currencyName = (TextView)view.findViewById(R.id.currencyName);
            ImageView currencyImageView = (ImageView) view.findViewById(R.id.currencyImageView);
            // Without a path the image view keeps whatever a reused row showed before.
            if(names.get(position).getPath() != null) {
                currencyImageView.setImageResource(Integer.parseInt(names.get(position).getPath()));
            }
            currencyName.setText(names.get(position).getChCode());

            return view;
        }
    }

    /**
     * Sends the edit to the server off the main thread and, on a success reply, records the sync
     * time.
     */
    private class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();

                HttpPost postMethod = new HttpPost(uri[0]);
                // Four form fields: old name, new name, currency code and the send time.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("old_name", oldName));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("cur", currency));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                Log.d("FORMAT_DATE", simpleDateFormat.format(date));
                nameValuePairs.add(new BasicNameValuePair("date", simpleDateFormat.format(date)));

                try {
                    // The fields go out form-encoded as UTF-8.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String response = null;
                try {
                    // BasicResponseHandler returns the body as text and throws for an error
                    // status, which the catch here prints.
                    response = hc.execute(postMethod,res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("RESPONSE", response.toString());
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                } int success = 0;
                try {
                    // success stays 0 unless the reply's JSON has a success field; only the value
                    // 1 updates preferences.
                    success = jsonResponse.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The stored time is taken after the reply arrives, not the one sent in the
                    // request.
                    String formattedDate = df.format(new Date());
                    editor.putString(LAST_SYNCH_TIME, formattedDate);
                    Log.d("NEW_UPDATE_SYNCH", formattedDate);
                    // apply writes the preference asynchronously, so the background thread does
                    // not wait on disk.
                    editor.apply();
                }
            }catch (Exception e) {

                // Any exception that reaches here is printed and the last-sync time is left as it
                // was.
                System.out.println("Exp=" + e);
            }
            // No result is returned and nothing runs on the main thread afterwards.
            return null;
        }
    }
}
