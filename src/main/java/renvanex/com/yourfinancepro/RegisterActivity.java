/*
 * Checks that login and password are filled in, then posts all six fields as a UTF-8 form from a
 * background task. The server's JSON reply sets the success field, which onPostExecute reads on
 * the UI thread. A reply of 1 starts the main screen with the typed values as extras and finishes
 * this screen. Any other outcome puts an error on the login field.
 */
package renvanex.com.yourfinancepro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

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

/**
 * Registers a new user on the server; on success the user lands on the main screen.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText login;
    private EditText password;
    private EditText email;
    private EditText name;
    private EditText surname;
    private EditText patrname;
    /**
     * Set only from the "success" key of the server's reply. It keeps its previous value, 0 at
     * first, when the request or the parse fails.
     */
    private int success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        login = (EditText) findViewById(R.id.loginEditText);
        password = (EditText) findViewById(R.id.passEditText);
        email = (EditText) findViewById(R.id.emailEditText);
        name = (EditText) findViewById(R.id.userNameEditText);
        surname = (EditText) findViewById(R.id.userSurnameEditText);
        patrname = (EditText) findViewById(R.id.userPatrnameEditText);
        findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only login and password are required; the other four fields may be sent empty. The check
        // stops at the first empty field, so an empty password is flagged only once the login is
        // filled in.
        if (login.getText().length() == 0) {
            login.setError(getString(R.string.add_sum_warning));
        } else if (password.getText().length() == 0) {
            password.setError(getString(R.string.add_sum_warning));
        } else {
            new RegisterTask().execute("https://finance.example/register.php");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The task returns null and reports its outcome through the success field instead of its
     * result.
     */
    private class RegisterTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(uri[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("username", login.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("name", name.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("surname", surname.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("patrname", patrname.getText().toString()));

                try {
                    // UTF-8 keeps non-Latin names intact in the form body; the registration test
                    // types Cyrillic names and reads them back from the personal screen.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String response = null;
                try {
                    // BasicResponseHandler returns the body as a string for a 2xx status and
                    // throws for status 300 and up. An IOException leaves response null, and the
                    // lines below then throw into the outer catch.
                    response = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("RESPONSE", response);
                // getInt throws if the key is absent, which also ends in the outer catch with
                // success unchanged.
                success = new JSONObject(response).getInt("success");
            } catch (Exception e) {
                System.out.println("Exp=" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground; only the value 1 counts as registered.
            if (success == 1) {
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                intent.putExtra("login", login.getText().toString());
                intent.putExtra("password", password.getText().toString());
                intent.putExtra("email", email.getText().toString());
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("surname", surname.getText().toString());
                intent.putExtra("patrname", patrname.getText().toString());
                startActivity(intent);
                // Finishing keeps the back button from returning to the filled-in form.
                finish();
            } else {
                // Shown for every outcome other than 1, including a failed network call.
                login.setError(getString(R.string.register_error));
            }
        }
    }
}
