/*
 * Collects a savings target's name, sum and optional comment, stores it in the local database,
 * then posts the same values to a sync endpoint in the background. onCreate fetches the shared
 * DBConnection and the preferences. onOptionsItemSelected checks the fields, fills the name, sum,
 * comment and date fields, writes the row locally and starts AddTargetTask, which reads those same
 * fields to build its request. After any handled menu action the screen finishes and reopens
 * MainActivity with the login and email it was started with, and a confirmed upload records the
 * current time as the last sync time.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddTarget extends AppCompatActivity {

    private DBConnection db;
    private Context context;
    private EditText targetName;
    private EditText targetSum;
    private EditText targetComment;
    private FragmentManager fragmentManager;
    /**
     * name, sum, comment and date are set by onOptionsItemSelected just before AddTargetTask
     * starts, and the task reads them, so they must be filled before execute is called.
     */
    private String name;
    private double sum;
    private String comment;
    private String date;
    public static final String MY_PREFERENCES = "mysettings";
    private SharedPreferences settings;
    /**
     * Preference key under which a confirmed upload stores the getDate() timestamp.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtarget);
        db = FinanceApplication.getInstance().getDBConnection();
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        fragmentManager = getSupportFragmentManager();
        targetName = (EditText) findViewById(R.id.targetName);
        targetSum = (EditText) findViewById(R.id.targetSum);
        targetComment = (EditText) findViewById(R.id.targetComment);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.hint, menu);
        return true;
    }

    /**
     * Home finishes the screen and the save item stores and uploads the target; both then reach
     * the shared redirect after the switch. A failed check returns early, which keeps the screen
     * open with an error on the field.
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
                // An empty name or sum is rejected before any parsing; both show the same warning
                // text, and only the first empty field is marked.
                if (targetName.getText().length() == 0) {
                    targetName.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }

                if (targetSum.getText().length() == 0) {
                    targetSum.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }

                name = targetName.getText().toString();
                try {
                    // Text such as "1500" or "1500.5" parses, while text like "15,5" throws and is
                    // reported on the sum field instead of being saved.
                    sum = Double.parseDouble(targetSum.getText().toString());
                } catch (NumberFormatException e) {
                    targetSum.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                comment = targetComment.getText().toString();
                // One timestamp serves both the local row and the upload, so both copies carry the
                // same date.
                date = getDate();
                Log.d("FORMAT_DATE", date);

                // The record is written locally before the upload starts, so it remains even if
                // the upload fails; the login comes from the intent that opened this screen.
                db.insertTarget(name, sum, comment, 0, 0, date, getIntent().getStringExtra("login"));
                new AddTargetTask().execute("https://finance-sync.example/insert_targets.php");
                break;
            default:
                isClicked = super.onOptionsItemSelected(item);
                break;
        }
        // Reached after home, after a successful save and after any other item; MainActivity
        // receives the same login and email this screen was opened with.
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.putExtra("login", getIntent().getStringExtra("login"));
        mainActivityIntent.putExtra("email", getIntent().getStringExtra("email"));
        finish();
        startActivity(mainActivityIntent);
        return isClicked;
    }

    /**
     * Uploads the target saved above and returns the server reply only when its JSON has success
     * equal to 1; every other outcome returns null.
     */
    private class AddTargetTask extends AsyncTask<String, String, String> {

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

                // Seven form fields that mirror the values just saved; state and is_achieve are
                // always sent as "0" for a new target.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("state", "0"));
                nameValuePairs.add(new BasicNameValuePair("date", date));
                nameValuePairs.add(new BasicNameValuePair("is_achieve", "0"));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String response = null;
                try {
                    // A network failure leaves response null, and the toString call below then
                    // throws into the outer catch, so the task returns null; a reply that is not
                    // JSON ends the same way through the later getInt.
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
                // Only a confirmed upload moves the last sync time forward; apply writes the
                // preference in the background.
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
     * Local time in year-month-day hours:minutes:seconds form on a 24-hour clock, used both as the
     * record date and as the last sync time.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
