/*
 * Asks a backend to restore a password for the entered login and reports the outcome in a toast. A
 * click stores the login and starts an AsyncTask. The task posts it as a form field, parses the
 * JSON reply into the success and code fields on the background thread, and returns the raw body.
 * onPostExecute then chooses the message on the UI thread from the body and those two fields.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    private Context context;
    private EditText input;
    private Button btnNext;
    private String login;
    /**
     * Both are written in doInBackground and read in onPostExecute, and AsyncTask makes the
     * background writes visible there. Both start at 0.
     */
    private int success;
    private int code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_password);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        context = this;
        input = (EditText) findViewById(R.id.loginEditText);
        btnNext = (Button) findViewById(R.id.nextButton);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is read when the button is clicked and kept in a field for the task to
                // read. Each click starts another task.
                login = input.getText().toString();
                Log.d("LOGIN", login);
                new RequestPasswordTask().execute("https://backend.example/restore_password.php");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty menu, while the home button is
        // still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private class RequestPasswordTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String response = null;
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                // The endpoint is the first argument passed to execute.
                HttpPost postMethod = new HttpPost(strings[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // The request carries one form field, "username", encoded as UTF-8.
                nameValuePairs.add(new BasicNameValuePair("username", login));
                try {
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {

                    e1.printStackTrace();
                }

                try {
                    // BasicResponseHandler returns the body only for a status below 300. Otherwise
                    // it throws HttpResponseException, an IOException, so an error status also
                    // leaves the response null.
                    response = hc.execute(postMethod, res);     // Сервер присылает ответ, кладем его в стринг.
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
                // After a failed request the response is still null. The resulting exception lands
                // in the outer catch, and the null result tells onPostExecute that no reply came.
                Log.d("RESPONSE", response.toString());
                JSONObject json = new JSONObject(response);    // Преобразуем в ДЖСОН.
                // Both keys must hold integers. If one is missing, the JSONException is caught
                // below after the response is already set, so onPostExecute gets the body with
                // success and code as they stood before (0 on the first try).
                success = json.getInt("success");
                code = json.getInt("code");

            } catch (final Exception e) {

                System.out.println("Exp=" + e);
            }
            // The raw body, or null when no response arrived.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // This runs on the UI thread. A reply with success 1 shows the restore message. The
            // "not registered" text appears only when code is not 1, so success other than 1 with
            // code 1 shows nothing. No reply at all tells of the network.
            if (s == null) {
                Toast.makeText(ForgetPasswordActivity.this.context, R.string.no_network_error, Toast.LENGTH_LONG).show();
            } else if (success == 1) {
                Toast.makeText(ForgetPasswordActivity.this.context,
                        R.string.restore_pass_msg,
                        Toast.LENGTH_LONG).show();
            } else if (code != 1) {
                Toast.makeText(ForgetPasswordActivity.this.context,
                        "Пользователь с данным логином не зарегистрирован",
                        Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }
}
