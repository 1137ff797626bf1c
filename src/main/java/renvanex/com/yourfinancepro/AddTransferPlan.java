/*
 * Records a planned transfer between two accounts. Two spinners over the same account list give
 * the source and target, a radio group gives the plan type, a calendar dialog gives the plan date,
 * and the sum and commission fields produce a rounded total that is only displayed. Listeners copy
 * choices into fields, which the confirm menu action then reads. On confirm, the sum is parsed and
 * the current moment taken, the transfer is stored through DBConnection.insertTransfer, and
 * AddTransferTask posts it to a server, recording the sync time in shared preferences when the
 * reply's success is 1. Unless validation stops it, handling a menu item ends by closing this
 * screen and starting MainActivity with the login and email extras.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class AddTransferPlan extends AppCompatActivity implements DialogCalendar.OnDateSelectedListener{
    private EditText planDateText;
    private EditText addCommentGainEditText;
    private EditText transferSumEditText;
    private EditText commissionEditText;
    private EditText totalEditText;
    private Spinner spinner_transfer_from, spinner_transfer_to;
    private ArrayList<String> records;
    private String scoreFrom, scoreTo;
    /**
     * Transfer amount. Both the commission watcher and the confirm action write it, and the
     * confirm action parses it again from the sum field before saving.
     */
    private double sum;
    /**
     * Commission as a percentage of the sum, read only for the displayed total.
     */
    private double commission;
    private DBConnection db;
    private Context context;
    private String date = "";
    /**
     * Sum plus commission, rounded to two decimals for display. It is not stored or sent.
     */
    private BigDecimal totalSum;
    private ArrayList<String> categories;
    private String[] catArray;
    private RadioGroup radioGroup;
    /**
     * Plan type from the radio group: 1, 2 or 3. It is 0 until the group reports a change, and a
     * cleared group gives 1.
     */
    private int type;
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    /**
     * Key in the "mysettings" preferences under which a successful upload records its time.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private SharedPreferences settings;
    /**
     * Moment of saving, set on confirm and sent as the "date" form field.
     */
    private String time;
    private FragmentManager fragmentManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addplan_transfer);

        db = new DBConnection(this);
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);
        // The account names for the login in the starting intent feed both transfer spinners.
        records = db.getScores(getIntent().getStringExtra("login"));
        transferSumEditText = (EditText) findViewById(R.id.addSumGainEditText);
        commissionEditText = (EditText) findViewById(R.id.commissionEditText);
        // This is set before the watcher is attached, so it does not trigger a total calculation.
        commissionEditText.setText("");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        commissionEditText.setTypeface(robotoLight);
        // The total is recomputed only when the commission text changes and both fields are
        // non-empty. Editing the sum alone leaves the shown total as it was.
        commissionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commissionEditText.getText().length() != 0 && transferSumEditText.getText().length() != 0) {

                    sum = Double.parseDouble(transferSumEditText.getText().toString());
                    commission = Double.parseDouble(commissionEditText.getText().toString());
                    // Going through Double.toString makes BigDecimal start from the short decimal
                    // form rather than the exact binary value. For example, a sum of 100 and a
                    // commission of 1.5 give 1.5 + 100 = 101.5, shown as 101.50.
                    totalSum = new BigDecimal(Double.toString((sum * commission / 100) + sum));
                    // HALF_UP rounds ties away from zero at the second decimal, so 10.125 would
                    // show as 10.13.
                    totalSum = totalSum.setScale(2, BigDecimal.ROUND_HALF_UP);
                    totalEditText.setText(totalSum.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This is looked up after the watcher is attached. The watcher reads it only when the user
        // types, by which time onCreate has finished.
        totalEditText = (EditText) findViewById(R.id.totalEditText);
        totalEditText.setTypeface(robotoLight);
        addCommentGainEditText = (EditText) findViewById(R.id.addGainCommentEditText);
        planDateText = (EditText) findViewById(R.id.planGainDateText);
        radioGroup = (RadioGroup) findViewById(R.id.radioTransfer);
        radioGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the group itself unchecks every button, and the listener below then
                // receives -1.
                radioGroup.clearCheck();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    // A cleared group counts as the first plan type, the same as the first button.
                    case -1: type = 1; break;
                    case R.id.radioTransferButton1: type = 1; break;
                    case R.id.radioTransferButton2: type = 2; break;
                    case R.id.radioTransferButton3: type = 3; break;
                    default: break;
                }
            }
        });
        fragmentManager = getSupportFragmentManager();
        // The two spinners get separate adapters over the same account list, and each starts at
        // its first entry.
        ArrayAdapter<String> adapterFrom = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner_transfer_from = (Spinner) findViewById(R.id.spinner_transfer_from);
        spinner_transfer_from.setAdapter(adapterFrom);
        spinner_transfer_from.setSelection(0);
        spinner_transfer_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The source account name, read on confirm and sent as score_from.
                scoreFrom = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner_transfer_to = (Spinner) findViewById(R.id.spinner_transfer_to);
        spinner_transfer_to.setAdapter(adapterTo);
        spinner_transfer_to.setSelection(0);
        spinner_transfer_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The target account name, read on confirm and sent as score_to.
                scoreTo = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        records = db.getScores(getIntent().getStringExtra("login"));
        catArray = getResources().getStringArray(R.array.categories);
        categories = new ArrayList<String>(catArray.length);
        for (int i = 0; i < catArray.length; i++) {
            categories.add(catArray[i]);
            Log.d("CATEGORY_NAME", catArray[i]);
        }
        planDateText.setText(date);
        planDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The picked date comes back through onDateSelected below.
                DialogCalendar dlgCalendar = new DialogCalendar();
                dlgCalendar.show(fragmentManager, "dlgCalendar");
            }
        });
    }

    @Override
    public void onDateSelected(String data) {
        date = data;
        planDateText.setText(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        boolean isClicked;
        if (id == R.id.hint_item) {
            isClicked = true;
            // An empty sum marks the field with an error and returns true, so nothing is saved and
            // the screen stays open.
            if(transferSumEditText.getText().length() == 0){
                transferSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }else if(!transferSumEditText.getText().toString().equals("")) {
                try {
                    // A non-numeric sum such as "1,5" gets the same error and also stops before
                    // saving.
                    sum = Double.parseDouble(transferSumEditText.getText().toString());
                } catch (NumberFormatException e) {
                    transferSumEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = new Date();
                time = sd.format(d);
                // The transfer is stored locally before the upload starts, with the save moment,
                // the plan type and the chosen plan date. It does not wait for or depend on the
                // server.
                db.insertTransfer(scoreFrom, scoreTo, sum, time, type, getIntent().getStringExtra("login"), date);
                // The background task reads scoreFrom, scoreTo, sum, type, time and date from this
                // activity, so all of them must be set before this call.
                new AddTransferTask().execute("https://finance-sync.example/insert_transfers.php");
            }
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }
        // Any other menu action returns to the main screen
        Intent intent = new Intent(context, MainActivity.class);
        // Reached after home, after a saved transfer and after any other item. The screen closes
        // and MainActivity starts with the same login and email extras.
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        finish();
        startActivity(intent);
        return isClicked;
    }

    /**
     * Uploads the transfer just saved, off the main thread. It returns the response body when the
     * server reports success 1, and null in every other case.
     */
    private class AddTransferTask extends AsyncTask<String,String ,String> {
        @Override
        protected String doInBackground(String... params) {
            try
            {
                DefaultHttpClient hc=new DefaultHttpClient();
                ResponseHandler <String> res=new BasicResponseHandler();
                HttpPost postMethod=new HttpPost(params[0]);
                // Seven form fields, sent URL-encoded as UTF-8.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

                nameValuePairs.add(new BasicNameValuePair("score_from", scoreFrom));
                nameValuePairs.add(new BasicNameValuePair("score_to", scoreTo));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", Integer.toString(type)));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", time));
                // "date" is the moment of saving, while "plantime" is the date chosen in the
                // calendar dialog and may be empty.
                nameValuePairs.add(new BasicNameValuePair("plantime", date));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                String response=null;
                try {
                    // BasicResponseHandler returns the body text and throws for status codes 300
                    // and above, which is caught here as an IOException.
                    response=hc.execute(postMethod, res);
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

                // Stays 0 when the reply lacks an integer "success" key, which is treated as a
                // failed upload.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("JSON_RESPONSE", Integer.toString(success));
                // Only on success is the current time written under LAST_SYNCH_TIME. apply() saves
                // it without blocking this thread.
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String synchDate = df.format(new Date());
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    editor.apply();
                    return response;
                }
            }
            catch(Exception exp)
            {
                // Any other exception during the request or while reading the reply lands here,
                // and the task returns null.
                System.out.println("Exp=" + exp);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the value from doInBackground, so the toast can be
            // shown directly.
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
}
