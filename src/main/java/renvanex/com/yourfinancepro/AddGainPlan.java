/*
 * Records a planned income operation. The user picks an account and a gain category from two
 * spinners, a plan type from a radio group and a plan date from a calendar dialog, and types a sum
 * and a comment. Listeners copy each choice into fields as it changes, so the confirm menu action
 * reads only those fields. On confirm, the sum is parsed and the current moment taken, the row is
 * saved through DBConnection, and AddGainTask posts the same fields to a server, storing the sync
 * time in shared preferences when the reply's success is 1. Unless validation stops it, handling a
 * menu item ends by closing this screen and starting MainActivity with the login and email extras.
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

public class AddGainPlan extends AppCompatActivity implements DialogCalendar.OnDateSelectedListener{
    private Spinner spinner, spinner_category;
    private EditText addSumGainEditText;
    private EditText addCommentGainEditText;
    private EditText planDateText;
    private DBConnection db;
    private RadioGroup radioGroup;
    private ArrayList<String> records;
    private String scoreName;
    private int selectedItem;
    private String comment;
    /**
     * Plan type from the radio group: 1, 2 or 3 for the three buttons. It stays 0 until a button
     * is checked, and is sent to the server as is_planning.
     */
    private int type;
    private double sum;
    private String category;
    private Context context;
    /**
     * Plan date chosen in the calendar dialog, empty until onDateSelected runs. It is stored and
     * sent as the plan time, while time holds the moment of saving.
     */
    private String date = "";
    private String time;
    private String[] catArray;
    /**
     * One-based position of the chosen category in catArray, so the first entry gives 1.
     */
    private int categoryId;
    /**
     * Name of the private preferences file where the last successful sync time is kept under
     * LAST_SYNCH_TIME.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    public static final String LAST_SYNCH_TIME = "lastsynch";
    private SharedPreferences settings;
    private ArrayList<String> categories;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.addplan_gain);
        db = new DBConnection(this);
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);

        spinner = (Spinner) findViewById(R.id.plan_spinner_gain);
        spinner_category = (Spinner) findViewById(R.id.plan_spinner_gain_category);
        addSumGainEditText = (EditText) findViewById(R.id.addSumGainEditText);
        Typeface robotoLight = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        addSumGainEditText.setTypeface(robotoLight);
        addCommentGainEditText = (EditText) findViewById(R.id.addGainCommentEditText);
        addCommentGainEditText.setTypeface(robotoLight);
        planDateText = (EditText) findViewById(R.id.planGainDateText);
        radioGroup = (RadioGroup) findViewById(R.id.radioGain);
        // A click on the group itself unchecks every button, which fires the checked-change
        // listener below with -1.
        radioGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.clearCheck();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioButton1: type = 1; break;
                    case R.id.radioButton2: {
                        type = 2;
                        Log.d("TYPE_OPERATION", Integer.toString(type));
                    }; break;
                    case R.id.radioButton3: type = 3; break;
                    // A cleared group resets selectedItem and shows a toast; type keeps its last
                    // value.
                    case -1: selectedItem = 0;
                        Toast.makeText(getApplicationContext(), "No choice", Toast.LENGTH_SHORT).show();
                    default: break;
                }
            }
        });
        // The account spinner lists the names DBConnection returns for the login passed in the
        // starting intent.
        records = db.getScores(getIntent().getStringExtra("login"));
        catArray = getResources().getStringArray(R.array.gain_categories);
        // The list is copied in catArray's order, so a spinner position indexes catArray directly
        // in the category listener.
        categories = new ArrayList<String>(catArray.length);
        for (int i = 0; i < catArray.length; i++) {
            categories.add(catArray[i]);
            Log.d("CATEGORY_NAME", catArray[i]);
        }
        // Must run after records and categories are filled, since the adapters wrap those lists.
        setUpList();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                scoreName = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the same entries in the same order as catArray. For example,
                // position 2 gives catArray[2] and categoryId 3.
                category = catArray[position];
                categoryId = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        planDateText.setText(date);
        planDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The dialog reports the picked date back through onDateSelected, which this
                // activity implements.
                DialogCalendar dlgCalendar = new DialogCalendar();
                dlgCalendar.show(fragmentManager, "dlgCalendar");
            }
        });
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
            if(addSumGainEditText.getText().length() == 0){
                addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                return true;
            }else {
                comment = addCommentGainEditText.getText().toString();
                try {
                    // Text that is not a number, such as "12,5" or ".", fails here and gets the
                    // same error as an empty field.
                    sum = Double.parseDouble(addSumGainEditText.getText().toString());
                } catch (NumberFormatException e) {
                    addSumGainEditText.setError(getResources().getString(R.string.add_sum_warning));
                    return true;
                }
                // Save moment, formatted as year-month-day hours:minutes:seconds in the device's
                // default time zone.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = new Date();
                time = sd.format(d);

                Log.d("INSERT_DATE", date);
                // The local save comes before the upload and does not depend on its result.
                db.insertOperation(scoreName, sum, comment, 1, time, category, categoryId, type, "", getIntent().getStringExtra("login"), date);

                // The task reads this activity's fields when it runs in the background, so
                // scoreName, sum, comment, time, category and the rest must already be set here.
                new AddGainTask().execute("https://finance-sync.example/insert_operations.php");
            }
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }

        // Any other menu action returns to the main screen
        Intent intent = new Intent(context, MainActivity.class);
        // Reached after home, after a saved gain and after any other item. The screen is closed
        // and MainActivity starts with the same login and email extras.
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        finish();
        startActivity(intent);
        return isClicked;
    }
    /**
     * Binds records to the account spinner and categories to the category spinner, each using the
     * spinner_row layout, and selects the first entry of each.
     */
    private void setUpList(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.spinner_text, records);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        ArrayAdapter<String> adapterCategory = new ArrayAdapter<>(this, R.layout.spinner_row, R.id.spinner_text, categories);
        spinner_category.setAdapter(adapterCategory);
        spinner_category.setSelection(0);
    }

    @Override
    public void onDateSelected(String data) {
        date = data;

        planDateText.setText(data);
    }

    /**
     * Uploads the gain just saved, on a background thread. It returns the response body on
     * success, or null otherwise.
     */
    private class AddGainTask extends AsyncTask<String,String ,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                DefaultHttpClient hc=new DefaultHttpClient();
                ResponseHandler <String> res=new BasicResponseHandler();
                HttpPost postMethod=new HttpPost(params[0]);
                // Ten form fields, sent URL-encoded as UTF-8.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);

                nameValuePairs.add(new BasicNameValuePair("category", category));
                nameValuePairs.add(new BasicNameValuePair("comment", comment));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("is_planning", Integer.toString(type)));
                nameValuePairs.add(new BasicNameValuePair("sum", Double.toString(sum)));
                Log.d("FORMAT_DATE", date);
                // "date" carries the moment of saving, "plantime" carries the chosen plan date,
                // and "type" is the fixed value 1.
                nameValuePairs.add(new BasicNameValuePair("date", time));
                nameValuePairs.add(new BasicNameValuePair("type", "1"));
                nameValuePairs.add(new BasicNameValuePair("scorename", scoreName));
                nameValuePairs.add(new BasicNameValuePair("main_category", Integer.toString(categoryId)));
                nameValuePairs.add(new BasicNameValuePair("plantime", date));

                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                String response=null;
                try {
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes 300 and above, which is caught here as an IOException.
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

                // Stays 0 when the reply has no integer "success" key, so that case counts as a
                // failure.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("JSON_RESPONSE", Integer.toString(success));
                // Only a success of 1 stamps LAST_SYNCH_TIME with the current time and returns the
                // body. Every other path returns null.
                if (success == 1) {
                    SharedPreferences.Editor editor = settings.edit();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String synchDate = df.format(new Date());
                    editor.putString(LAST_SYNCH_TIME, synchDate);
                    Log.d("NEW_UPDATE_SYNCH", synchDate);
                    // apply() writes the preference in the background, so this thread does not
                    // wait for the disk.
                    editor.apply();
                    return response;
                }
            }
            catch(Exception exp)
            {
                // Any other exception, from building the request to reading the reply, ends here
                // and makes the task return null.
                System.out.println("Exp=" + exp);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why the toast can be shown here.
            super.onPostExecute(result);
            // No reply with success 1: the record stays on the phone alone, and the user is told.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.synch_error, Toast.LENGTH_LONG).show();
            }
        }

    }
}
