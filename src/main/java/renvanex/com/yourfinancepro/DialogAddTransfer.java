/*
 * Moves money between two of the user's accounts with an optional percentage commission. onCreate
 * fills two spinners from the accounts stored for the login and keeps the chosen names in
 * scoreFrom and scoreTo, while a watcher on the commission field shows a rounded total as the user
 * types. The save menu item recomputes that total and records the transfer locally. It passes the
 * total to updateCostField for the source and the plain sum to updateGainField for the
 * destination, then starts AddTransferTask, which reads the same fields to post the transfer.
 * Every handled menu action ends by finishing and reopening MainActivity with the login, email, a
 * success flag and type 3.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

public class DialogAddTransfer extends AppCompatActivity {

    private Spinner spinner_transfer_from;
    private Spinner spinner_transfer_to;
    private EditText transferSumEditText;
    private EditText commissionEditText;
    private EditText totalEditText;
    /**
     * Account names chosen in the two spinners; the save path and the upload task both read them.
     */
    private String scoreFrom;
    private String scoreTo;
    private ArrayList<String> records;
    private FragmentManager fragmentManager;
    private DBConnection db;
    private Context context;
    /**
     * sum, commission, date and totalSum are set on save and read later by AddTransferTask, so the
     * task must start only after they are filled.
     */
    private double sum;
    private double commission = 0;
    private String date;
    /**
     * Total including commission, kept at two decimal places with half-up rounding.
     */
    private BigDecimal totalSum;
    public static final String MY_PREFERENCES = "mysettings";
    private SharedPreferences settings;
    public static final String LAST_SYNCH_TIME = "lastsynch";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);
        setContentView(R.layout.addtransfer);
        db = FinanceApplication.getInstance().getDBConnection();
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        // The same list backs both spinners, so nothing here keeps the source and destination
        // accounts apart.
        records = db.getScores(getIntent().getStringExtra("login"));
        fragmentManager = getSupportFragmentManager();

        ArrayAdapter<String> adapterFrom = new ArrayAdapter<String>(this,
                R.layout.spinner_row, R.id.spinner_text, records);
        spinner_transfer_from = (Spinner) findViewById(R.id.spinner_transfer_from);
        spinner_transfer_from.setAdapter(adapterFrom);
        // The spinner also reports this initial selection through its listener once laid out, so
        // scoreFrom holds the first account until the user picks another.
        spinner_transfer_from.setSelection(0);
        spinner_transfer_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoreFrom = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(this,
                R.layout.spinner_row, R.id.spinner_text, records);
        spinner_transfer_to = (Spinner) findViewById(R.id.spinner_transfer_to);
        spinner_transfer_to.setAdapter(adapterTo);
        spinner_transfer_to.setSelection(0);
        spinner_transfer_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoreTo = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        transferSumEditText = (EditText) findViewById(R.id.transferSumEditText);
        Typeface typeFaceEditTextRobotoLight = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        transferSumEditText.setTypeface(typeFaceEditTextRobotoLight);

        commissionEditText = (EditText) findViewById(R.id.commissionEditText);
        // The field is cleared before the watcher is attached, so this setText triggers no
        // recalculation while totalEditText is still unassigned.
        commissionEditText.setText("");
        commissionEditText.setTypeface(typeFaceEditTextRobotoLight);
        commissionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs only on changes to the commission field and only when both fields hold
                // text, so editing the sum alone leaves the shown total as it was. Example: sum
                // 200 and commission 1.5 give 200 * 1.5 / 100 + 200 = 203.0, shown as 203.00.
                if (commissionEditText.getText().length() != 0 && transferSumEditText.getText().length() != 0) {
                    sum = Double.parseDouble(transferSumEditText.getText().toString());
                    commission = Double.parseDouble(commissionEditText.getText().toString());
                    // The double goes through Double.toString so that BigDecimal starts from its
                    // short decimal text rather than its exact binary value; half-up rounding to
                    // two places turns about 102.48975 into 102.49.
                    totalSum = new BigDecimal(Double.toString(sum * commission/100 + sum));
                    totalSum = totalSum.setScale(2, BigDecimal.ROUND_HALF_UP);
                    totalEditText.setText(totalSum.toString());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        totalEditText = (EditText) findViewById(R.id.totalEditText);
        totalEditText.setTypeface(typeFaceEditTextRobotoLight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.hint, menu);
        return true;
    }

    /**
     * Home finishes the screen, and the save item checks the sum, stores and uploads the transfer;
     * both then reach the shared redirect after the switch. A failed check returns early and keeps
     * the screen open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                isClicked = super.onOptionsItemSelected(item);
                break;

            case R.id.hint_item:
                isClicked = true;
                // Without a sum the save is refused, and an empty commission is flagged in the
                // same pass and reset to 0; a missing commission alone never blocks saving.
                if (transferSumEditText.getText().length() == 0) {
                    transferSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                    if (commissionEditText.getText().length() == 0) {
                        commissionEditText.setError(getResources().getString(R.string.add_sum_warning));
                        commission = 0;
                    }
                    return true;
                }
                else {
                    try {
                        sum = Double.parseDouble(transferSumEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        transferSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                        return true;
                    }
                    // The total is taken from the sum and commission as they are now; without a
                    // commission it is the plain sum.
                    commission = commissionEditText.getText().length() == 0 ? 0
                            : Double.parseDouble(commissionEditText.getText().toString());
                    // Same formula and rounding as the watcher, so the saved total matches the one
                    // shown once both fields were filled.
                    totalSum = new BigDecimal(Double.toString(sum * commission / 100 + sum)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    date = getDate();
                    Log.d("FORMAT_DATE", date);
                    // The stored transfer carries the total including commission, while the two
                    // updates below take different amounts: with sum 200 and commission 1.5,
                    // updateCostField gets 203.0 for the source and updateGainField gets 200.0 for
                    // the destination.
                    db.insertTransfer(scoreFrom, scoreTo, totalSum.doubleValue(),
                            date, 0, getIntent().getStringExtra("login"), "");
                    db.updateCostField(scoreFrom, totalSum.doubleValue());
                    db.updateGainField(scoreTo, sum);
                    // All local writes happen before the upload starts, so they remain even when
                    // the upload later fails.
                    new AddTransferTask().execute("https://finance-sync.example/insert_transfers.php");
                    Log.d("ITEM_COUNT", Integer.toString(db.getScoreCount()));
                }
                break;
            default:
                isClicked = super.onOptionsItemSelected(item);
                break;
        }

        // success is 1 only when the save item got here, because every failed check returned
        // earlier; home and other items pass 0, and type is always 3 from this screen.
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.putExtra("login", getIntent().getStringExtra("login"));
        mainActivityIntent.putExtra("email", getIntent().getStringExtra("email"));
        mainActivityIntent.putExtra("success", item.getItemId() == R.id.hint_item ? 1 : 0);
        mainActivityIntent.putExtra("type", 3);
        finish();
        startActivity(mainActivityIntent);
        return isClicked;
    }

    /**
     * Posts the saved transfer and returns the server reply only when its JSON has success equal
     * to 1; any other outcome returns null.
     */
    private class AddTransferTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();

                HttpPost postMethod = new HttpPost(params[0]);

                // Six form fields; the sum sent is the total including commission, so 203.00 goes
                // out as "203.0", and is_planning is always "0" from this screen.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

                nameValuePairs.add(new BasicNameValuePair("score_from", scoreFrom));
                nameValuePairs.add(new BasicNameValuePair("score_to", scoreTo));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", "0"));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(totalSum.doubleValue())));
                nameValuePairs.add(new BasicNameValuePair("date", date));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String response = null;
                try {
                    // A network failure leaves response null, and the toString call below then
                    // throws into the outer catch, which returns null; a reply that is not JSON
                    // ends the same way through the later getInt.
                    response = hc.execute(postMethod, res);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                JSONObject jsonResponse = null;

                Log.d("RESPONSE", response.toString());
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int success = 0;
                try {
                    success = jsonResponse.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                // Only a confirmed upload moves forward the last sync time stored under
                // LAST_SYNCH_TIME.
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    String synch_time = getDate();
                    editor.putString(LAST_SYNCH_TIME, synch_time);
                    Log.d("NEW_UPDATE_SYNCH", synch_time);
                    editor.apply();
                    return response;
                }
            } catch (Exception ex)
            {
                System.out.println("Exp=" + ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (s == null) {
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Local 24-hour timestamp in year-month-day hours:minutes:seconds form, used for the transfer
     * date and for the last sync time.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

}
