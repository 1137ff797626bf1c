/*
 * Screen for recording a new duty: the user picks a duty type and a contact name from two
 * spinners, types a sum, and confirms from the menu. On confirmation the sum is parsed, the entry
 * is saved to the local database with a fresh timestamp, and AddDutyTask posts the same fields to
 * a server. The spinner listeners and the menu handler fill the fields pos, personName, sum and
 * date on the UI thread, and the task reads them in the background, so they must be set before the
 * task starts. A reply with success 1 records the sync time in preferences and opens MainActivity;
 * any other outcome shows a toast.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

public class DialogAddDuty extends AppCompatActivity  {

    private ArrayList<String> contacts;
    private TextView personTextView;
    private Spinner contactsSpinner;
    private EditText dutySumEditText;
    private Spinner spinner;
    /**
     * Index of the selected entry in R.array.duty_type; it is stored locally and sent to the
     * server as "type".
     */
    private int pos;
    private Context context;
    /**
     * Stays null until the contacts spinner reports a selection.
     */
    private String personName;
    private double sum;
    private DBConnection db;
    private String date;
    /**
     * Name of the private preferences file that holds LAST_SYNCH_TIME.
     */
    public static final String MY_PREFERENCES = "mysettings";
    private SharedPreferences settings;
    /**
     * Key under which the time of the last successful upload is stored, in getDate() format.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewduty);

        db = FinanceApplication.getInstance().getDBConnection();
        // Kept so the background task can build the Intent for MainActivity.
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        personTextView = (TextView) findViewById(R.id.personNameTextLabel);
        personTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));

        dutySumEditText = (EditText) findViewById(R.id.dutySumEditText);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        spinner = (Spinner) findViewById(R.id.spinner_duty_type);
        String[] types = getResources().getStringArray(R.array.duty_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, types);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                              @Override
                                              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                  // Choosing the third entry, for example, sets pos to
                                                  // 2.
                                                  pos = position;
                                                  Log.d("DUTY_TYPE", Integer.toString(position));
                                              }
                                              @Override
                                              public void onNothingSelected(AdapterView<?> parent) {

                                              }
                                          }
        );


        contacts = getContacts();
        contactsSpinner = (Spinner) findViewById(R.id.contactsSpinner);
        contactsSpinner.setSelection(0);
        contactsSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, contacts));

        contactsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's item text is the contact's display name, so that string is what
                // gets stored and sent.
                personName = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    // Collects the distinct display names of all contacts
    private ArrayList<String> getContacts() {
        ArrayList<String> contacts = new ArrayList<String>();
        // ContactsContract.Data has one row per data item, so a contact with both a phone number
        // and an email appears twice; the contains check keeps a single copy of each name, in
        // first-seen order.
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"_id", "display_name" }, null, null, null);
        // An empty cursor skips the loop and yields an empty list.
        if (c.moveToFirst()) {
            int index = c.getColumnIndex("display_name");
            do {
                if(!contacts.contains(c.getString(index))) {
                    contacts.add(c.getString(index));
                }
            } while (c.moveToNext());
        }
        c.close();
        return contacts;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked = true;

        // The home button closes the screen; its id is not hint_item, so it also goes to the else
        // branch and super's answer is returned.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        if (item.getItemId() == R.id.hint_item) {
            // Returning here, before the finish() at the end, keeps the screen open so the user
            // can correct the sum.
            if (dutySumEditText.getText().length()==0) {
                dutySumEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }
            else{
                try {
                    // Input "12.5" gives 12.5, while "abc" throws, shows the same error and keeps
                    // the screen open.
                    sum = Double.parseDouble(dutySumEditText.getText().toString());
                } catch (NumberFormatException e) {
                    dutySumEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                // The same timestamp goes into the local row and the POST, so both copies carry
                // identical dates.
                date = getDate();
                // The local insert happens before the upload starts, so the record is kept even if
                // the network call fails.
                db.insertDuty(personName, sum, date, pos, 1, getIntent().getStringExtra("login"));
                new AddDutyTask().execute("https://duties.example/insert_duty.php");
            }
        }
        else {
            isClicked = super.onOptionsItemSelected(item);
        }
        // The screen closes once the task has started; the AsyncTask is not tied to the activity's
        // lifecycle and runs on.
        finish();
        return isClicked;
    }

    private String getDate() {
        // The pattern uses 24-hour time, so the resulting strings sort chronologically as text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private class AddDutyTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... urls) {
            try{
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(urls[0]);
                // Capacity 5 matches the five form fields added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

                nameValuePairs.add(new BasicNameValuePair("person", personName));
                nameValuePairs.add(new BasicNameValuePair("type", Integer.toString(pos)));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                nameValuePairs.add(new BasicNameValuePair("date", date));

                try {
                    // UTF-8 encoding keeps non-ASCII contact names intact in the form body.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String jsonResult = null;
                try {
                    // BasicResponseHandler returns the body as a string and throws
                    // HttpResponseException, an IOException, for statuses of 300 and above.
                    jsonResult = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An exception anywhere from here on is caught by the outer catch, and the task
                // then returns null.
                Log.d("RESPONSE", jsonResult.toString());

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(jsonResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A default of 0 means a reply without a readable "success" key counts as a failed
                // upload.
                int success = 0;
                try {
                    success = jsonObj.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));

                if (success==1){
                    // The sync time is written only after the server confirms with success 1.
                    SharedPreferences.Editor editor = settings.edit();
                    String synchDate = getDate();
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    // apply() writes the change to disk asynchronously and does not block the
                    // background thread.
                    editor.apply();

                    // The login and email received by this screen are handed on to MainActivity.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("login", getIntent().getStringExtra("login"));
                    intent.putExtra("email", getIntent().getStringExtra("email"));
                    startActivity(intent);
                    // A non-null result tells onPostExecute that the upload succeeded.
                    return jsonResult;
                }

            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return null;

        }
        @Override
        protected void onPostExecute(String result){
            // Runs on the UI thread, which allows the Toast.
            super.onPostExecute(result);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }

    }

}
