/*
 * Signs a user in against a remote login endpoint. onCreate prefills the fields with the stored
 * user whose last session time is newest. The next button, when a network is connected, copies the
 * fields into loginString and passwordString and starts RequestTask. RequestTask posts them as a
 * form, reads success and email from the JSON reply, and on success stamps the session time in the
 * database and opens MainActivity. The background work and the UI callbacks share the activity
 * fields success, email and dialog, and onPostExecute turns the outcome into either a network
 * toast or a password error.
 */
package renvanex.com.yourfinancepro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import renvanex.com.yourfinancepro.model.User;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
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
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private Button nextButton;
    private Button forgetPassButton;
    private EditText login;
    private EditText password;
    private String loginString;
    private String passwordString;
    private User lastUser;
    private DBConnection db;
    private ArrayList<User> users;
    private Context context;
    /**
     * One pattern both parses stored session times and formats the new one, so every stored time
     * must use "yyyy-MM-dd HH:mm:ss" to take part in the newest-user search.
     */
    private SimpleDateFormat dateFormat;
    private String email;
    private AdView adView;
    /**
     * Written by the background request and read in onPostExecute. It stays at its default 0 until
     * a reply with a "success" key arrives, and onPostExecute treats 0 as a failed login.
     */
    private int success;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        context = this;
        db = FinanceApplication.getInstance().getDBConnection();
        users = db.getUsers();
        Log.d("SIZE", Integer.toString(users.size()));
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date lastSession = null;
        // Starts from the first stored user and replaces it only on a strictly later time. For
        // times that parse to 1000 and 3000 ms, the second user wins; on a tie, the earlier user
        // in list order is kept.
        if (users.size() != 0) {
            lastUser = users.get(0);
            try {
                // If the first user's time cannot be parsed, lastSession stays null, the loop
                // below skips every user, and the first user remains lastUser.
                lastSession = dateFormat.parse(users.get(0).getLastSessionTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            for (User user : users) {
                if (lastSession != null) {
                    String session = user.getLastSessionTime();
                    Date curDate = null;
                    try {
                        curDate = dateFormat.parse(session);
                        if (curDate.getTime() > lastSession.getTime()){
                            lastSession = curDate;
                            lastUser = user;

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        //+++++++++++++++ Кнопка BACK для возврата к предыдущей активити ++++++++++++++++++++++++++++++++++
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        login = (EditText)findViewById(R.id.loginEditText);
        // With no stored users, lastUser is null and both fields stay empty.
        if (lastUser != null) {
            login.setText(lastUser.getLogin());
        }

        password = (EditText)findViewById(R.id.passEditText);
        if (lastUser != null) {
            password.setText(lastUser.getPassword());
        }
        nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        forgetPassButton = (Button)findViewById(R.id.forgetPassButton);
        forgetPassButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nextButton:
                if(isOnline()) {
                    // The field values are copied on the UI thread before the task starts, because
                    // doInBackground reads these fields rather than the views.
                    loginString = login.getText().toString();
                    passwordString = password.getText().toString();
                    new RequestTask().execute("https://finance.example/login.php");
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.forgetPassButton:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflation leaves the options menu without items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked;
        if (item.getItemId() == android.R.id.home) {
            isClicked = true;
            // Up explicitly opens FinanceActivity; the finish() below then closes this screen for
            // every item.
            Intent intent = new Intent(this, FinanceActivity.class);
            startActivity(intent);
        }
        else{
            //Если мы не попали в обработчик onOptionsItemSelected, значит вызовем реализацию по умолчанию
            isClicked = super.onOptionsItemSelected(item);
        }
        finish();
        return isClicked;
    }

    private void setErrorPassword(){
        password.setError(getResources().getString(R.string.not_match_password));
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, or when the active one is not connected.
        return netInfo != null && netInfo.isConnected();
    }

    private class RequestTask extends AsyncTask<String, String, String>{

        protected String doInBackground(String... uri) {
            String responseString = null;
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(uri[0]);

                // Holds exactly two form fields, username and password, sent UTF-8 URL-encoded.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("username", loginString));
                nameValuePairs.add(new BasicNameValuePair("password", passwordString));


                try {
                    // An encoding failure is only printed, and the request is then sent without a
                    // body.
                    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                try {
                    // BasicResponseHandler throws an IOException subclass for error statuses as
                    // well as for transport failures. responseString then stays null, the toString
                    // call below throws a NullPointerException, the outer catch absorbs it, and
                    // the method returns null.
                    responseString = hc.execute(postMethod, res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("RESPONSE", responseString.toString());
                JSONObject json = new JSONObject(responseString);
                // getInt and getString throw a JSONException when a key is absent. The outer catch
                // absorbs it, and the non-null reply is returned with success unchanged, which
                // onPostExecute reports as a password error.
                success = json.getInt("success");
                email = json.getString("email");
                Log.d("JSON_RESPONSE", Integer.toString(success));
                if (success == 1) {
                    Date date = new Date();
                    // The time is written in the same pattern onCreate parses, so this user
                    // becomes the prefill candidate on the next visit.
                    String lastSessionTime = dateFormat.format(date);

                    db.updateUser(loginString, lastSessionTime);

                    // Passes the same three extras that LoadActivity sends, so MainActivity
                    // receives the same extras whichever way the user arrives.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("login", loginString);
                    intent.putExtra("email", email);
                    intent.putExtra("password",passwordString);
                    startActivity(intent);
                    LoginActivity.this.finish();

                }
            }
            catch (Exception e) {
                System.out.println("Exp=" + e);
            }

            // Returns the raw reply text, or null when no reply was read.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is created in onPreExecute, so this dismiss relies on that callback
            // having run first.
            dialog.dismiss();
            super.onPostExecute(result);
            // No reply at all tells of the network, not of the password.
            if (result == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
            } else if (success != 1) {
                // A reply arrived but did not report success 1, so the error is shown on the
                // password field.
                password.setError(getString(R.string.not_match_password));
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Загружаюсь...");
            dialog.setIndeterminate(true);
            // Cancelable means the user can dismiss the dialog, but the request still runs to
            // completion.
            dialog.setCancelable(true);
            dialog.show();
            super.onPreExecute();
        }
    }

    }
