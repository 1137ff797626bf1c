/*
 * Creates a new score from a name, a starting sum and a currency taken from the local currency
 * table, then uploads it. onCreate loads the currencies and binds them to the spinner through
 * CurrencyAdapter. The spinner listener keeps the selected currency code in a field. The save menu
 * item checks the fields, rejects a name the user already has, inserts the score locally and
 * starts RequestTask. The task posts the same data and, on success 1, records the sync time and
 * opens MainActivity. The activity itself finishes as soon as the task is started.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import renvanex.com.yourfinancepro.model.Currency;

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
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddScore extends AppCompatActivity {
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private DBConnection db;
    private ArrayList<Currency> currencyArrayList;
    private SharedPreferences settings;
    private Spinner spinner;
    private EditText scoreName, beginSumEditText;
    private TextView addScoreCurrencyLabel;
    /**
     * These fields are set in onOptionsItemSelected and read by RequestTask on its worker thread.
     * gain is the starting sum as text.
     */
    private String gain, name, date, currency;
    private double sum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addscore);

        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        db = FinanceApplication.getInstance().getDBConnection();
        // The same list backs both the adapter rows and the index lookup in the selection
        // listener, so positions line up between them.
        currencyArrayList = db.getCurrency();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scoreName = (EditText) findViewById(R.id.scoreName);
        scoreName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        beginSumEditText = (EditText) findViewById(R.id.beginSumEditText);
        beginSumEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        addScoreCurrencyLabel = (TextView) findViewById(R.id.addScoreCurrencyLabel);
        addScoreCurrencyLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        spinner = (Spinner) findViewById(R.id.spinner_add_score);
        spinner.setAdapter(new CurrencyAdapter(this, currencyArrayList));
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code stored with the score and sent as "cur" is the chCode of the chosen
                // entry. The spinner's first automatic selection sets it before any user input.
                currency = currencyArrayList.get(position).getChCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // isClicked is true for the save item. For other items it takes whatever the superclass
        // returns.
        boolean isClicked = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.hint_item) {
            isClicked = true;
            // An empty name or starting sum returns early with an error on the field, leaving the
            // screen open.
            if (scoreName.getText().length() == 0) {
                scoreName.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else
            if (beginSumEditText.getText().length() == 0) {
                beginSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else {
                byte [] bytes =null;
                try {
                    // The text is encoded to UTF-8 and decoded again with the platform default
                    // charset. Android's default is UTF-8, so name ends up with the same
                    // characters as the field.
                    bytes = scoreName.getText().toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                name =  new String(bytes);
                try {
                    sum = Double.parseDouble(beginSumEditText.getText().toString());
                } catch (NumberFormatException e) {
                    beginSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                // For example, an input of "150" parses to 150.0 and is sent as "150.0".
                gain = Double.toString(sum);
                ArrayList<String> names = db.getScores(getIntent().getStringExtra("login"));
                // contains uses String.equals, so names that differ only by letter case count as
                // different scores.
                if (names.contains(name)) {
                    scoreName.setError(getString(R.string.double_score_error));
                    Toast.makeText(getApplicationContext(), R.string.double_score_error, Toast.LENGTH_LONG).show();
                    return true;
                }
                else {
                    date = getDate();
                    // The starting sum is passed in two argument positions, with 0.0 between them.
                    db.insertScore(name, currency, sum, 0.0, sum, getIntent().getStringExtra("login"));
                    new RequestTask().execute("https://finance-sync.example/insert_scores.php");
                }
            }
        }
        else {
            isClicked = super.onOptionsItemSelected(item);
        }
        // Reached by every path that did not return early, including after a save, so the screen
        // closes while RequestTask is still running.
        finish();

        return isClicked;
    }

    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                DefaultHttpClient hc=new DefaultHttpClient();
                ResponseHandler<String> res=new BasicResponseHandler();

                HttpPost postMethod=new HttpPost(params[0]);
                // The form carries five fields, encoded as UTF-8 just below.
                List<NameValuePair> nameValuePairs = new ArrayList<>(5);

                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("cur", currency));
                nameValuePairs.add(new BasicNameValuePair("gain", gain));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("date", date));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                String response = null;
                try {
                    // BasicResponseHandler throws for statuses other than 2xx, and response is
                    // then left null.
                    response = hc.execute(postMethod, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Log.d("RESPONSE", response.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The default of 0 means a reply without "success" counts as a failure.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                    //Обновляем данные о последнем обновлении в Preferences
                    SharedPreferences.Editor editor = settings.edit();
                    String synchDate = getDate();
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    editor.apply();

                    // MainActivity is opened only after a confirmed upload. On failure the user
                    // sees only the toast from onPostExecute.
                    Intent intent = new Intent(DialogAddScore.this, MainActivity.class);
                    intent.putExtra("login", getIntent().getStringExtra("login"));
                    intent.putExtra("email", getIntent().getStringExtra("email"));
                    startActivity(intent);
                    return response;
                }
            }
            catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return null;

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Adapter for the currency spinner. Each row shows the currency's chCode and, when present,
     * its icon.
     */
    class CurrencyAdapter extends BaseAdapter {
        Context context;
        ArrayList<Currency> names;
        LayoutInflater inflater;

        CurrencyAdapter(Context context, ArrayList<Currency> names) {
            this.context = context;
            this.names = names;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from a fresh database query, while rows are read from the list
            // passed to the constructor, which was loaded by the same query in onCreate.
            return db.getCurrency().size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is, and only a null convertView inflates a new
            // currency_item layout.
            if (view == null) {
                view = inflater.inflate(R.layout.currency_item, parent, false);
            }
            TextView currencyName = (TextView) view.findViewById(R.id.currencyName);
            ImageView currencyImageView = (ImageView) view.findViewById(R.id.currencyImageView);
            // the path holds a drawable resource id
            if (names.get(position).getPath() != null) {
                // A path that is not a valid integer makes parseInt throw NumberFormatException
                // here.
                currencyImageView.setImageResource(Integer.parseInt(names.get(position).getPath()));
            }
            currencyName.setText(names.get(position).getChCode());
            return view;
        }
    }
}
