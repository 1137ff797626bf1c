/*
 * Lets the user set a spending limit either on one of their own scores or on a category taken from
 * a string-array resource, and saves it both locally and on a server. onCreate fills the spinner
 * from whichever source the "type" extra selects. The save menu item checks the two text fields,
 * stores the limit through DBConnection and updates the matching score or category limit. It then
 * starts AddLimitTask and reopens MainActivity. The task reads the fields name, scoreName, type,
 * sum and date, so they must be set before execute is called. On a JSON reply with success 1 it
 * stores the sync time in shared preferences; in every other case a toast reports the sync error.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

public class DialogAddLimit extends AppCompatActivity {

    /**
     * Preference file and key names; the key LAST_SYNCH_TIME receives the time of the last
     * successful upload.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private DBConnection db;
    private Context context;
    private EditText limitSum, limitName;
    private Spinner spinner;
    /**
     * scoreName holds the spinner's selected text in both modes, so for a category limit it
     * carries the category name.
     */
    private String scoreName, date, name;
    private double sum;
    private int id, pos, type;
    private ArrayList<String> records;
    private String[] catArray;
    private SharedPreferences settings;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addlimit);
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        db = FinanceApplication.getInstance().getDBConnection();
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        limitName = (EditText) findViewById(R.id.limitName);
        limitSum = (EditText) findViewById(R.id.limitSum);
        spinner = (Spinner) findViewById(R.id.limit_spinner);

        // type 0: limit on a score, otherwise: limit on a category
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            pos = 0;
            // Score names come from the local database, filtered by the "login" extra passed in by
            // the caller.
            records = db.getScores(getIntent().getStringExtra("login"));
        }
        else {
            catArray = getResources().getStringArray(R.array.categories);
            records = new ArrayList<>(catArray.length);
            for (int i = 0; i < catArray.length; i++) {
                records.add(catArray[i]);
                Log.d("CATEGORY_NAME", catArray[i]);
                pos = 1;
            }
        }
        setUpList();
        // A Spinner reports its first selection through this listener once it is laid out, so
        // scoreName holds the first entry until the user picks another.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoreName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }

    /**
     * Shows records through the spinner_row layout and selects the first entry, which is the value
     * saved if the user changes nothing.
     */
    private void setUpList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    /**
     * Formats the current local time as year-month-day and 24-hour time to the second. It is
     * called once for the limit's own date and again for the sync timestamp.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path that does not return early reaches the block that starts MainActivity. That
        // includes the home button, because finish() does not leave this method and the else
        // branch also runs for it.
        boolean isClicked = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.hint_item) {
            isClicked = true;
            // An empty name or sum returns early, so the error is shown and the screen stays open.
            if (limitName.getText().length() == 0) {
                limitName.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else
            if (limitSum.getText().length() == 0) {
                limitSum.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else {
                // For a score limit the id is looked up by the selected score name. For a category
                // it is the 1-based position, so the third category (position 2) gives id 3.
                id = type == 0 ? db.getScoreId(scoreName) : spinner.getSelectedItemPosition() + 1;
                name = limitName.getText().toString();
                try {
                    // Non-empty text that is not a number, such as ".", is caught here and keeps
                    // the screen open just like an empty field.
                    sum = Double.parseDouble(limitSum.getText().toString());
                } catch (NumberFormatException e) {
                    limitSum.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                date = getDate();
                Log.d("FORMAT_DATE", date);
                // The limit is written locally before the upload starts, so it is kept even if the
                // server call fails.
                db.insertLimit(name, type, sum, scoreName, date, getIntent().getStringExtra("login"));
                switch (type) {
                    case 0:
                        // Parsing the same text again cannot fail here, because it already parsed
                        // into sum above.
                        db.updateLimit(id, Double.parseDouble(limitSum.getText().toString()));
                        break;
                    case 1:
                        db.updateCategoryLimit(id, Double.parseDouble(limitSum.getText().toString()));
                        break;
                }
                // The task runs after this method returns and MainActivity has been started. It
                // reads the fields set just above.
                new AddLimitTask().execute("https://finance-sync.example/insert_limit.php");
                Log.d("ID_LIMIT_SCORE", Integer.toString(id));
            }
        }
        else {
            isClicked = super.onOptionsItemSelected(item);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(intent);
        finish();


        return isClicked;
    }

    private class AddLimitTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                DefaultHttpClient hc=new DefaultHttpClient();
                ResponseHandler<String> res=new BasicResponseHandler();

                HttpPost postMethod=new HttpPost(params[0]);
                // The form body has six fields. Each is URL-encoded as UTF-8, so names outside
                // ASCII reach the server intact.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("scorename", scoreName));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("type", Integer.toString(type)));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", date));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                String response = null;
                try {
                    // BasicResponseHandler returns the body only for 2xx statuses and throws
                    // otherwise, which leaves response null.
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
                // success starts at 0, so a reply without a "success" key counts as a failure.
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
}
