/*
 * Lets the user edit their name, surname and patrname, saves the change locally and posts it to a
 * server. onCreate loads the user for the login extra and fills the three fields. The confirm menu
 * item reads the fields, stamps the current time into date, updates the database and starts
 * ChangeInfoTask. That task posts the five values and, when the reply's success is 1, stores the
 * time of that success in shared preferences under LAST_SYNCH_TIME. Every menu selection ends by
 * finishing this screen and opening SettingsActivity with the login and email extras.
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
import android.widget.EditText;

import renvanex.com.yourfinancepro.model.User;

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

public class PersonalActivity extends AppCompatActivity {
    private EditText userNameEditText;
    private EditText userSurnameEditText;
    private EditText userPatrnameEditText;
    private String userName;
    private String userSurname;
    private String userPatrname;
    private User user;
    private SharedPreferences settings;
    /**
     * Edit time as a "yyyy-MM-dd HH:mm:ss" string, set on confirm and sent by ChangeInfoTask.
     */
    private String date;
    private Context context;
    private DBConnection db;
    /**
     * Name of the private shared preferences file that holds the keys below.
     */
    public static final String MY_PREFERENCES = "mysettings";
    public static final String MY_PREFERENCES_FIRST_LOAD = "counter";
    /**
     * Key for the last successful sync time, written by ChangeInfoTask.
     */
    public static final String LAST_SYNCH_TIME = "lastsynch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_48dp);
        // Kept so that onOptionsItemSelected can build the SettingsActivity intent.
        context = this;
        settings = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        db = FinanceApplication.getInstance().getDBConnection();
        user = db.getUser(getIntent().getStringExtra("login"));
        userNameEditText = (EditText)findViewById(R.id.userNameEditText);
        userNameEditText.setText(user.getName());
        userSurnameEditText = (EditText)findViewById(R.id.userSurnameEditText);
        userSurnameEditText.setText(user.getSurname());
        userPatrnameEditText = (EditText)findViewById(R.id.userPatrnameEditText);
        userPatrnameEditText.setText(user.getPatrname());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but does not return here; the code below still opens
        // SettingsActivity.
        if (item.getItemId()== android.R.id.home){
            finish();
        }
        boolean isClicked = false;

        if(item.getItemId() == R.id.hint_item)
        {
            isClicked = true;
            userName = userNameEditText.getText().toString();
            userSurname = userSurnameEditText.getText().toString();
            userPatrname = userPatrnameEditText.getText().toString();
            // Uses a 24-hour clock in the device's default time zone, and the same pattern as the
            // sync time stored later.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date  = new Date();
            this.date = dateFormat.format(date);
            Log.d("FORMAT_DATE", dateFormat.format(date));
            // The local update happens before the network request, so the change is kept locally
            // even if the request fails.
            db.updatePersonalData(user.getLogin(), userName, userSurname, userPatrname);
            ChangeInfoTask changeInfoTask = new ChangeInfoTask();
            // Starts the request in the background; this method goes on and finishes the activity
            // without waiting for it.
            changeInfoTask.execute("https://finance-sync.example/edit_data.php");

        }

        // Items other than confirm go to the superclass for their result.
        if(!isClicked){
            isClicked = super.onOptionsItemSelected(item);
        }
        // Runs for every menu item, including home, confirm and items the superclass handles.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("login", getIntent().getStringExtra("login"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        finish();
        startActivity(intent);
        return isClicked;
    }

    /**
     * Posts the edited personal data as a URL-encoded form and records a sync time when the server
     * answers with success 1.
     */
    private class ChangeInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // определяем объект DefaultHttpClient
                DefaultHttpClient hc =new DefaultHttpClient();
                // определяем, что будет возвращать нам сервер при обращении к нему
                ResponseHandler<String> res =new BasicResponseHandler();
                // определяем, к какому адресу будет идти обращение
                HttpPost postMethod =new HttpPost(params[0]);

                // добавим пары параметров в формате ключ-значение. Они будут передаваться на сервер
                List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>(5);
                // The values are read from the activity's fields, which onOptionsItemSelected set
                // before starting the task.
                nameValuePairs.add(new BasicNameValuePair("name", userName));
                nameValuePairs.add(new BasicNameValuePair("surname", userSurname));
                nameValuePairs.add(new BasicNameValuePair("login", getIntent().getStringExtra("login")));
                nameValuePairs.add(new BasicNameValuePair("patrname", userPatrname));
                // Sends the time the user confirmed the edit, not the time the request goes out.
                nameValuePairs.add(new BasicNameValuePair("date", date));
                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String response = null;

                try {
                    // BasicResponseHandler returns the body for 2xx statuses and throws an
                    // IOException subclass for other statuses.
                    response = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("RESPONSE", response.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stays 0 when the reply has no "success" key, so no sync time is stored.
                int success = 0;
                try {
                    success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                        SharedPreferences.Editor editor = settings.edit();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String synchDate = df.format(new Date());
                        // Stores the time the reply was handled, which can be later than the date
                        // sent to the server.
                        editor.putString(LAST_SYNCH_TIME, synchDate);
                        Log.d("NEW_UPDATE_SYNCH", synchDate);
                        // apply() writes to disk asynchronously, so this thread does not wait for
                        // the write to finish.
                        editor.apply();
                }
            } catch (Exception e) {
                // Any other exception is printed and dropped; the task still returns null.
                System.out.println("Exp="+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
